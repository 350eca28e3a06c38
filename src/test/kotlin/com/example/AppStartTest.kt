package com.example

import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.AppHost
import stubs.server.ReplacementServers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun resetServers() = ReplacementServers.reset()

    @Test
    fun splashHandsOverToHome() = AppHost.run(MainActivity::class.java) {
        assertTrue(texts().contains("RUSTBOX"))
        elapse(4000)
        assertFalse(texts().contains("RUSTBOX"))
        assertTrue(waitFor("Downloads"))
    }

    @Test
    fun maintenanceShowsItsScreenInstead() {
        ReplacementServers.start()
        ReplacementServers.setMaintenance("Back after the upgrade")
        AppHost.run(MainActivity::class.java) {
            assertTrue(waitFor("Back after the upgrade"))
            assertTrue(texts().contains("Check again"))
        }
    }

    @Test
    fun forceUpdateShowsItsScreenInstead() {
        ReplacementServers.start()
        ReplacementServers.setForceUpdate(BuildConfig.VERSION_CODE + 1)
        AppHost.run(MainActivity::class.java) {
            assertTrue(waitFor("Update required"))
        }
    }
}
