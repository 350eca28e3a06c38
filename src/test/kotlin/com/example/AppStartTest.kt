/*
 * Checks, one JUnit class per start, which screen MainActivity reaches when AppHost launches it
 * under HostTestRunner: the splash handing over to Home, a maintenance screen, a forced-update
 * screen, or an outage notice that clears on retry. Each test sets the replacement servers' state
 * before AppHost.run starts the app, so the first fetch on start already sees it.
 */
package com.example

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

// Each class runs in a new process (pom: reuseForks=false), so the status the app last fetched is not
// carried from one start to the next: hence one class a start.

@RunWith(HostTestRunner::class)
class AppStartTest {
    @Test
    fun splashHandsOverToHome() = AppHost.run(MainActivity::class.java) {
        assertTrue(texts().contains("RUSTBOX"))
        // Four seconds on the screen's clock and the main Looper carry the app past the splash.
        elapse(4000)
        assertFalse(texts().contains("RUSTBOX"))
        assertTrue(waitFor("Downloads"))
    }
}

@RunWith(HostTestRunner::class)
class MaintenanceStartTest {
    @Test
    fun maintenanceShowsItsScreenInstead() {
        ReplacementServers.setMaintenance("Back after the upgrade")
        AppHost.run(MainActivity::class.java) {
            assertTrue(waitFor("Back after the upgrade"))
            assertTrue(texts().contains("Check again"))
        }
    }
}

@RunWith(HostTestRunner::class)
class ForceUpdateStartTest {
    @Test
    fun forceUpdateShowsItsScreenInstead() {
        // A required version one above this build's own code leaves the build below it.
        ReplacementServers.setForceUpdate(BuildConfig.VERSION_CODE + 1)
        AppHost.run(MainActivity::class.java) {
            assertTrue(waitFor("Update required"))
        }
    }
}

@RunWith(HostTestRunner::class)
class OutageStartTest {
    @Test
    fun outageShowsItsNoticeUntilTheServersAreBack() {
        ReplacementServers.setOutage(503)
        AppHost.run(MainActivity::class.java) {
            assertTrue(waitFor("High Demand / System Maintenance"))
            // The servers recover before the tap, so the check that the tap starts finds them
            // back.
            ReplacementServers.setOutage(null)
            tap("Check again")
            assertTrue(waitFor("Downloads"))
            assertFalse(texts().contains("High Demand / System Maintenance"))
        }
    }
}
