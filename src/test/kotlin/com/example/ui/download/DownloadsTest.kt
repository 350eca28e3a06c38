/*
 * Runs the app through AppHost on the Downloads tab and downloads through RustBoxDownloadManager
 * from ReplacementServers. Each download waits until RustBoxRepository reports it COMPLETED. The
 * tests then check the file on disk, what the tab and its Offline Library show, and what the
 * player plays. Other tests rebuild a paused download, search a series from Home, and use up the
 * free daily allowance. The last test drives RustBoxDownloadService directly with Robolectric and
 * follows its foreground notification as the repository's list changes.
 */
package com.example.ui.download

import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import com.example.MainActivity
import com.example.data.RustBoxDownloadManager
import com.example.data.RustBoxDownloadService
import com.example.data.RustBoxEntitlementManager
import com.example.data.RustBoxRepository
import com.example.data.api.RustBoxApiClient
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.player.RustBoxPlayerManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** The Downloads tab from the start, against the replacement servers. */
@RunWith(HostTestRunner::class)
class DownloadsTest {
    @After
    fun resetServers() = ReplacementServers.reset()

    // Titles of the replacement catalog: a movie and a series.
    private val movie = MediaItem(id = "710000001001", title = "Midnight Meridian", type = MediaType.MOVIE)
    /**
     * Ids and names match titles in the served catalog.
     */
    private val series = MediaItem(id = "710000001101", title = "Northwind", type = MediaType.TV_SERIES)

    /** Starts the app, waits out the splash and opens the Downloads tab. */
    private fun onDownloads(block: AppHost.() -> Unit) = AppHost.run(MainActivity::class.java) {
        // Waits out the splash before tapping the tab.
        elapse(4000)
        tap("Downloads")
        block()
    }


    /** The download address the API client gives for the title or episode. */
    private fun downloadUrl(media: MediaItem, season: Int = 1, episode: Int = 1) =
        RustBoxApiClient.getDownloadProxyUrl(media.id, season, episode, "480p", media.title)

    /** Downloads as the manager does once background downloads were allowed, and waits for the end. */
    private fun AppHost.download(media: MediaItem, episode: Episode? = null, season: Int = 0): DownloadItem {
        // Marks the background explanation as seen first, so the download starts directly.
        RustBoxDownloadManager.markBackgroundExplanationSeen(activity)
        // A movie passes season 0; the URL uses episode 1 when no episode is given.
        val url = downloadUrl(media, season, episode?.episodeNumber ?: 1)
        assertTrue(RustBoxDownloadManager.startDownloadDirect(activity, media, "480P", episode?.title, episode, season, url))
        // The manager's id pattern: for the movie, "dl_710000001001_0_0_480P".
        val id = "dl_${media.id}_${season}_${episode?.episodeNumber ?: 0}_480P"
        assertTrue(waitUntil { item(id)?.status == DownloadStatus.COMPLETED })
        return item(id)!!
    }

    private fun item(id: String) = RustBoxRepository.downloads.value.find { it.id == id }

    /**
     * localUri is a file URI; its path is the downloaded file.
     */
    private fun fileOf(item: DownloadItem) = File(Uri.parse(item.localUri).path!!)

    @Test
    fun aFinishedMovieIsListedOfflineAndPlaysFromItsFile() = onDownloads {
        val done = download(movie)
        // More than 100 000 bytes means real content was written.
        assertTrue(fileOf(done).length() > 100_000)
        assertTrue(waitFor("480P • Downloaded", 5_000))
        tap("Offline Library")
        assertTrue(texts().contains("Midnight Meridian"))
        tap("Play Offline")
        // The player streams the local URI, the file rather than the server.
        assertTrue(waitUntil { RustBoxPlayerManager.activeStreamUrl.value == done.localUri })
    }

    @Test
    fun episodesGroupUnderTheirSeries() = onDownloads {
        // Two episodes of one series make a single Northwind entry, summarised as two episodes of
        // season 1.
        download(series, Episode(1), season = 1)
        download(series, Episode(2), season = 1)
        assertTrue(waitFor("Season 1 · 2 Episodes", 5_000))
        assertEquals(1, texts().count { it == "Northwind" })
        tap("Offline Library")
        assertTrue(texts().contains("2 Episodes Downloaded"))
    }

    @Test
    fun aPausedDownloadResumesFromItsPartAndFinishesTheFile() = onDownloads {
        val done = download(movie)
        val whole = fileOf(done).readBytes()
        // Removes the item and its file, so the test can rebuild the paused state by hand.
        RustBoxDownloadManager.cancelAndDeleteDownload(done.id)
        // A third of the file is on disk, where the download was paused.
        val part = File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), "RustBoxDownloads/${done.id}.mp4.part")
        part.writeBytes(whole.copyOf(whole.size / 3))
        // The paused record points at no file and counts the bytes of the part.
        RustBoxRepository.upsertDownloadItem(
            done.copy(status = DownloadStatus.PAUSED, isPaused = true, isCompleted = false, localUri = null, downloadedBytes = part.length(), speed = "Paused")
        )
        assertTrue(waitFor("Resume", 5_000))
        tap("Resume")
        // On resume the finished file matches the full download byte for byte, and the part file
        // is gone.
        assertTrue(waitUntil { item(done.id)?.status == DownloadStatus.COMPLETED })
        assertTrue(whole.contentEquals(fileOf(item(done.id)!!).readBytes()))
        assertFalse(part.exists())
    }

    @Test
    fun deletingADownloadRemovesItsFile() = onDownloads {
        val file = fileOf(download(movie))
        tap("Delete Download")
        // The second tap confirms the delete dialog.
        tap("Delete")
        assertTrue(waitFor("No downloads yet", 5_000))
        assertFalse(file.exists())
        assertTrue(RustBoxRepository.downloads.value.isEmpty())
    }

    @Test
    fun aCorruptFileIsLeftOutOfTheOfflineLibrary() = onDownloads {
        val file = fileOf(download(movie))
        // Cut to 5 000 bytes, the file no longer counts as a playable offline video.
        file.writeBytes(file.readBytes().copyOf(5_000))
        tap("Offline Library")
        assertTrue(waitFor("No offline videos", 5_000))
    }

    /** Searches Signal and Noise from Home and opens its detail. */
    private fun AppHost.openSignalAndNoise() {
        tap("Home")
        tap("Search")
        type("Signal and Noise")
        tap("Search")
        // The result's genre line stands for the title, and tapping it opens the detail.
        assertTrue(waitFor("Sci-Fi / Mystery"))
        tap("Sci-Fi / Mystery")
        assertTrue(waitFor("Season 2"))
    }

    @Test
    fun anEpisodeOfALaterSeasonDownloadsAsThatSeason() = onDownloads {
        openSignalAndNoise()
        // Downloading from season 2 stores season 2 and labels the episode "S02 E01".
        tap("Season 2")
        tap("Download Episode")
        tap("Continue")
        assertTrue(waitUntil { RustBoxRepository.downloads.value.singleOrNull()?.status == DownloadStatus.COMPLETED })
        val done = RustBoxRepository.downloads.value.single()
        assertEquals(2, done.seasonNumber)
        assertEquals("S02 E01 • Chapter 1: Space • 480P", done.episodeInfo)
    }

    @Test
    fun theFreeDailyAllowanceCountsDownAndThenRefuses() = onDownloads {
        // Three at once, as ticked in the player's sheet.
        RustBoxDownloadManager.markBackgroundExplanationSeen(activity)
        // Three episodes use the whole free allowance, so the remaining count falls to 0.
        for (ep in 1..3) RustBoxDownloadManager.startDownloadDirect(activity, series, "480P", null, Episode(ep), 1, downloadUrl(series, 1, ep))
        assertTrue(waitUntil { RustBoxEntitlementManager.downloadsRemaining.value == 0 })
        // A fourth download takes the refused path, to the plan on Me, and queues nothing.
        openSignalAndNoise()
        // The fourth attempt opens the plan with 0 of 3 left and adds no fourth item.
        tap("Download Episode")
        tap("Free Plan")
        assertTrue(waitFor("0/3"))
        assertEquals(3, RustBoxRepository.downloads.value.size)
    }

    @Test
    fun theServiceShowsProgressWhileDownloadsRunAndStopsAfter() {
        // One item at 250 of 1000 bytes and one queued at 0 of 1000.
        val running = listOf(
            DownloadItem(id = "a", mediaId = movie.id, title = movie.title, posterUrl = "", streamUrl = "", status = DownloadStatus.DOWNLOADING, totalBytes = 1000, downloadedBytes = 250),
            DownloadItem(id = "b", mediaId = series.id, title = series.title, posterUrl = "", streamUrl = "", status = DownloadStatus.QUEUED, totalBytes = 1000)
        )
        RustBoxRepository.setAllDownloads(running)
        val service = Robolectric.buildService(RustBoxDownloadService::class.java).create().startCommand(0, 1).get()
        val shown = shadowOf(service).lastForegroundNotification
        assertEquals("Downloading 2 videos", shown.extras.getCharSequence("android.title").toString())
        // Progress is the bytes done over the total, 250 / 2000 = 12.5%, shown as "12%".
        assertEquals("12%", shown.extras.getCharSequence("android.text").toString())

        // With the notification permission granted, updates go through the NotificationManager,
        // where they are read below.
        shadowOf(service.application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        RustBoxRepository.setAllDownloads(running.map { it.copy(downloadedBytes = 1000) })
        // Running the main looper lets the service handle the changed list before the check.
        shadowOf(Looper.getMainLooper()).idle()
        val updated = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("100%", updated.extras.getCharSequence("android.text").toString())

        // An empty download list makes the service stop itself.
        RustBoxRepository.setAllDownloads(emptyList())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
