/*
 * Tests downloadUpdate against the replacement servers, using the plain Robolectric runner. Its
 * helper starts the servers, collects every state the download reports through its callback, and
 * returns that list together with the state the call ends on. One test downloads the catalog's
 * update_url and expects a verified, installable file. The other points the download at an image
 * and expects it to be refused.
 */
package com.example.ui.update

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ReplacementServers

/** The update flow of Screen.MandatoryUpdate: download, verify, ready to install. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateDownloadTest {
    @After
    fun resetServers() = ReplacementServers.reset()

    private fun download(url: String): Pair<List<UpdateDownloadState>, UpdateDownloadState> {
        // This runner does not start the servers before the app, so the helper starts them itself.
        ReplacementServers.start()
        val states = mutableListOf<UpdateDownloadState>()
        val last = runBlocking { downloadUpdate(RuntimeEnvironment.getApplication(), url) { states += it } }
        return states to last
    }

    @Test
    fun theUpdateIsDownloadedVerifiedAndReady() {
        // start() returns the servers, and the app's update URL is read from the "app" object of
        // their catalog root.
        val url = ReplacementServers.start().catalog.root.getJSONObject("app").getString("update_url")
        val (states, last) = download(url)
        assertTrue(last is UpdateDownloadState.ReadyToInstall)
        val file = (last as UpdateDownloadState.ReadyToInstall).apkFile
        assertTrue(states.any { it is UpdateDownloadState.Downloading && it.progressPercent == 100 && it.bytesDownloaded == file.length() })
        // The state reported just before the last one must be Verifying, so verification comes
        // after the full download and before anything else.
        assertEquals(UpdateDownloadState.Verifying, states[states.size - 2])
    }

    @Test
    fun aFileThatIsNotAnAppPackageIsRefused() {
        // The servers answer this address with an image, which fails the check for an app package.
        val (_, last) = download("https://image.tmdb.org/t/p/w780/rb-710000001001-b.jpg")
        assertEquals(UpdateDownloadState.Error("The downloaded file is not an app package"), last)
    }
}
