/*
 * Exercises the Me tab and the screens it opens. Each test starts MainActivity on the host runner,
 * taps labels and reads back both the screen texts and DeviceUserManager's stored state. onMe lets
 * a test seed local data through the activity before the splash ends, so seeded items are present
 * when Me first loads. The replacement servers serve the account, referral, feedback, wallet and
 * announcement data, and they are reset after every test.
 */
package com.example.ui.profile

import com.example.MainActivity
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import com.example.data.api.RustBoxApiClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** The Me tab and the pages it opens, from the start, against the replacement servers. */
@RunWith(HostTestRunner::class)
class ProfileTest {
    @After
    fun resetServers() {
        ReplacementServers.reset()
        // The app's token outlives the servers' reset between tests; each test registers anew.
        CloudSyncManager.clearAuthToken(RuntimeEnvironment.getApplication())
    }

    /** Starts the app, runs [seed] with the activity, waits out the splash and opens Me. */
    private fun onMe(seed: (MainActivity) -> Unit = {}, block: AppHost.() -> Unit) =
        AppHost.run(MainActivity::class.java) {
            // Seeding runs before elapse, so the data is written before the splash hands over and
            // Me loads.
            seed(activity as MainActivity)
            elapse(4000)
            assertTrue(waitFor("Me"))
            tap("Me")
            block()
        }


    /**
     * Polls until the latest toast has exactly this text; it returns the result, so callers must
     * assert it.
     */
    private fun AppHost.waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun meShowsTheDeviceUserAndTier() = onMe {
        assertTrue(waitFor("Free Plan"))
        val texts = texts()
        // The name and ID lines must match the values DeviceUserManager stores, with the ID shown
        // after an "ID: " prefix.
        assertTrue(texts.contains(DeviceUserManager.getUserName(activity)))
        assertTrue(texts.contains("ID: ${DeviceUserManager.getDeviceId(activity)}"))
        assertTrue(texts.contains("FREE"))
    }

    @Test
    fun watchHistoryPlaysRemovesAndClears() = onMe(seed = {
        DeviceUserManager.addWatchHistory(it, "710000001001", "Midnight Meridian", "", 600f, 7560f)
    }) {
        // The seeded entry is 600 s into a 7560 s title, and See all opens the full history.
        tap("See all")
        assertTrue(waitFor("Midnight Meridian"))
        tap("Midnight Meridian")
        // Tapping an entry opens the player, which is checked through MainActivity's flag instead
        // of on-screen text.
        assertTrue(MainActivity.isPlayerScreenVisible)
        back()
        assertTrue(waitFor("Watch History"))
        tap("Remove")
        assertTrue(waitFor("No watch history yet"))
        assertTrue(DeviceUserManager.getWatchHistory(activity).isEmpty())

        // Two entries are written straight to storage while the page is open; going back and
        // reopening See all makes the list reload them.
        DeviceUserManager.addWatchHistory(activity, "710000001001", "Midnight Meridian", "", 600f, 7560f)
        DeviceUserManager.addWatchHistory(activity, "710000001002", "The Glass Orchard", "", 300f, 7080f)
        back()
        tap("See all")
        assertTrue(waitFor("The Glass Orchard"))
        tap("Clear history")
        assertTrue(waitFor("No watch history yet"))
        assertTrue(DeviceUserManager.getWatchHistory(activity).isEmpty())
    }

    @Test
    fun myListShowsATitleAddedFromDetail() = onMe(seed = {
        DeviceUserManager.toggleWatchlist(it, "710000001002", "The Glass Orchard", "", 7.4, 2021)
    }) {
        tap("My List")
        tap("The Glass Orchard")
        // Tapping In My List on the detail page removes the title from storage at once. A second
        // tap, on the button by its My List label, adds it back, so the list page shows the title
        // again.
        tap("In My List")
        assertFalse(DeviceUserManager.isInWatchlist(activity, "710000001002"))
        tap("My List")
        back()
        assertTrue(waitFor("The Glass Orchard"))
        tap("Remove")
        assertTrue(waitFor("Your list is empty"))
        assertFalse(DeviceUserManager.isInWatchlist(activity, "710000001002"))
    }

    @Test
    fun aSettingPersists() = onMe {
        // The toggle must invert whatever value the device started with, so the test holds either
        // way.
        val before = DeviceUserManager.isAutoMiniplayer(activity)
        tap("Settings")
        tap("Auto mini player")
        assertEquals(!before, DeviceUserManager.isAutoMiniplayer(activity))
        back()
        tap("Settings")
        tap("Watch Options")
        tap("720P")
        assertEquals("720P", DeviceUserManager.getPreferredPlaybackQuality(activity))
    }

    @Test
    fun aMovieRequestIsAddedAndDeleted() = onMe {
        tap("Request Movie or Series")
        // The field is tapped by its hint text to focus it before typing.
        tap("Title (e.g. Inception, Pushpa 2)")
        type("Paper Lanterns of Tomorrow")
        tap("Submit Request")
        assertTrue(waitFor("Paper Lanterns of Tomorrow"))
        // A new request shows as pending. Removing it and then reopening the page shows the
        // deletion was kept, not just hidden.
        assertTrue(texts().contains("Pending Review (2-4 hrs)"))
        tap("Remove from requests")
        assertTrue(waitFor("No requests submitted yet.", 2000))
        back()
        tap("Request Movie or Series")
        assertTrue(waitFor("No requests submitted yet.", 2000))
    }

    @Test
    fun anInviteCodeIsRefusedAndTheDeviceStaysFree() = onMe {
        tap("Enter Invite Code")
        type("WELCOME7")
        tap("Apply")
        // The server refuses the code, the Apply button stays on screen and the stored tier
        // remains FREE.
        assertTrue(waitFor("This code can't be applied on this device"))
        assertTrue(texts().contains("Apply"))
        assertEquals("FREE", DeviceUserManager.getEntitlementTier(activity))
    }

    @Test
    fun theReferralScreenShowsTheCodeAndStats() = onMe {
        tap("Go >")
        assertTrue(waitFor("Your invite code"))
        // The expected code is read from the single device the replacement user server has
        // registered; single throws if there is not exactly one.
        val code = ReplacementServers.users.devices.values.single().referralCode
        assertTrue(waitFor(code))
        assertTrue(texts().contains("0 verified"))
        assertTrue(texts().contains("Invited"))
    }

    @Test
    fun aChannelJoinToggles() = onMe {
        tap("Community")
        assertTrue(waitFor("RustBox Official"))
        // Each tap on Join flips the membership, and the toast after each tap confirms which way
        // it went.
        tap("Join")
        assertEquals("Joined RustBox Official!", ShadowToast.getTextOfLatestToast())
        tap("Join")
        assertEquals("Left RustBox Official", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackIsSent() = onMe {
        tap("Feedback")
        type("Video froze at 2:15")
        tap("Send")
        // The toast is polled for instead of read at once; afterwards the server must hold exactly
        // one feedback record, with the typed text as its description.
        assertTrue(waitForToast("Thanks! Your feedback was sent."))
        val sent = ReplacementServers.users.feedback.single()
        assertEquals("Video froze at 2:15", sent.getString("description"))
    }

    @Test
    fun theLegalPagesOpen() = onMe {
        tap("About Us")
        tap("Privacy Policy")
        assertTrue(waitFor("Larkspan Privacy Policy"))
        back()
        tap("User Agreement")
        assertTrue(waitFor("Larkspan User Agreement"))
    }

    @Test
    fun theWalletShowsThePlanAndActivityAndRefusesACode() = onMe {
        // Records a finished download through the API client with the device's token, blocking
        // until it is done, so the wallet's activity list has an entry to show.
        runBlocking { RustBoxApiClient.recordDownloadCompletion(CloudSyncManager.ensureRegistered(activity), "710000001002", "The Glass Orchard", "480P") }
        tap("Free Plan")
        assertTrue(waitFor("The Glass Orchard"))
        assertTrue(texts().contains("FREE"))
        type("BADCODE1")
        tap("Redeem")
        // A bad code is refused with the same message the invite dialog shows.
        assertTrue(waitFor("This code can't be applied on this device"))
    }

    @Test
    fun announcementsShowTheServersPosts() = onMe {
        tap("Notifications")
        // The announcement text comes from the replacement server's posts.
        assertTrue(waitFor("Welcome to the new season"))
    }
}
