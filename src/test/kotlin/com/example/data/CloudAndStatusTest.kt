/*
 * Tests account registration, cloud sync, referral and redeem codes, and the remote status
 * switches under Robolectric, against ReplacementServers started before each test and reset after
 * it. Each test talks to the servers through CloudSyncManager, RustBoxApiClient or
 * RemoteStatusManager. It then checks two things: what the servers recorded, and the app-wide
 * state those managers leave behind. The auth token is cleared first, so every test starts
 * unregistered and must call ensureRegistered before anything that needs a token.
 */
package com.example.data

import com.example.data.api.RustBoxApiClient
import com.example.data.status.AppAvailability
import com.example.data.status.AvailabilityState
import com.example.data.status.RemoteStatusManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ReplacementServers

/** Registration, cloud sync, referrals and redeem codes, and the status endpoints. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CloudAndStatusTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the Robolectric
     * run now in progress.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServers() {
        ReplacementServers.start()
        // The singleton outlives the servers' reset between tests; each test registers anew.
        CloudSyncManager.clearAuthToken(context)
    }

    @After
    fun resetServers() = ReplacementServers.reset()

    @Test
    fun registeredDeviceSyncsHistoryAndWatchlistBothWays() = runBlocking {
        // Registration must succeed first: the token it returns is what syncAll sends.
        assertNotNull(CloudSyncManager.ensureRegistered(context))
        DeviceUserManager.addWatchHistory(context, "710000001002", "The Glass Orchard", "", 600f, 6000f)
        DeviceUserManager.toggleWatchlist(context, "710000001101", "Northwind")
        CloudSyncManager.syncAll(context)
        val rustboxId = DeviceUserManager.getRustBoxId(context)
        // Checks the server side: the history the servers stored under this device's RustBox id
        // holds the played title.
        assertTrue(ReplacementServers.users.historyOf(rustboxId).any { it.optString("mediaId") == "710000001002" })

        // A device that lost its local history gets it back from the cloud.
        DeviceUserManager.clearWatchHistory(context)
        assertTrue(DeviceUserManager.getWatchHistory(context).isEmpty())
        // Only the history is synced here, so the restored list can come only from the server copy
        // written by the earlier syncAll.
        CloudSyncManager.syncWatchHistory(context)
        assertEquals(listOf("710000001002"), DeviceUserManager.getWatchHistory(context).map { it.mediaId })
        // After a successful pull the shared sync state reads "synced".
        assertEquals("synced", CloudSyncManager.syncState.value)
    }

    @Test
    fun referralClaimsAndRedeemCodesAreRefused() = runBlocking {
        val token = CloudSyncManager.ensureRegistered(context)
        // The same code is refused on both paths with the same message, and redeeming without a
        // token fails too.
        val claim = RustBoxApiClient.claimReferralCode(token, "WELCOME7")
        assertFalse(claim.success)
        assertEquals("This code can't be applied on this device", claim.message)
        val redeem = RustBoxApiClient.redeemCode("WELCOME7", token)
        assertFalse(redeem.success)
        assertEquals("This code can't be applied on this device", redeem.message)
        assertFalse(RustBoxApiClient.redeemCode("WELCOME7", null).success)
    }

    @Test
    fun statusEndpointsSwitchMaintenanceAndForcedUpdate() = runBlocking {
        ReplacementServers.setMaintenance("Back after the upgrade")
        // Each fetch passes force = true because each follows a change to the server's status, and
        // fetchStatus reports true when the fetch succeeded.
        assertTrue(RemoteStatusManager.fetchStatus(context, force = true))
        assertEquals(AvailabilityState.MAINTENANCE, AppAvailability.state.value)
        assertEquals("Back after the upgrade", AppAvailability.maintenanceInfo.value?.messageEn)

        // A forced update outranks maintenance; only a version above the installed one forces it.
        ReplacementServers.setForceUpdate(26)
        assertTrue(RemoteStatusManager.fetchStatus(context, force = true))
        assertTrue(AppAvailability.isForceUpdate())
        assertEquals("2.0.1.3.0", AppAvailability.forceUpdateInfo.value?.minVersion)

        // With maintenance cleared and a required version of 24, which does not force an update,
        // the availability falls back to NORMAL.
        ReplacementServers.setMaintenance(null)
        ReplacementServers.setForceUpdate(24)
        assertTrue(RemoteStatusManager.fetchStatus(context, force = true))
        assertEquals(AvailabilityState.NORMAL, AppAvailability.state.value)
    }
}
