package com.example.ui.player

import com.example.MainActivity
import com.example.data.DeviceUserManager
import com.example.data.RustBoxRepository
import com.example.ui.navigation.RustBoxNavigationState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.host.AppHost
import stubs.host.HostTestRunner
import stubs.server.ReplacementServers

/** The player from the app's start: Home, a title's detail, Watch Now; against the replacement servers. */
@RunWith(HostTestRunner::class)
class PlayerTest {
    private val player = RustBoxPlayerManager

    @After
    fun reset() {
        player.release()
        ReplacementServers.reset()
        // Search and the Home tab are kept for the whole process, as the app keeps them between screens.
        RustBoxNavigationState.clearSearch()
        RustBoxNavigationState.lastActiveHomeTabIndex = 0
        RustBoxNavigationState.lastActiveHomeTab = "Trending"
    }


    private fun AppHost.check(text: String, ms: Long = 10_000) =
        assertTrue("\"$text\" not in ${texts()}", waitUntil(ms) { text in texts() })

    /** Taps [text] once it shows as it is (a tap on a text not on screen scrolls the endless lists). */
    private fun AppHost.press(text: String) {
        check(text)
        tap(text)
    }

    /** Searches Meridian from Home, opens the first title found (Midnight Meridian or its Hindi release) and plays it. */
    private fun playMovie(block: AppHost.() -> Unit) = AppHost.run(MainActivity::class.java) {
        elapse(4000)
        press("Search")
        type("Meridian")
        press("Search")
        // The first result's row; its title shares its text with the search field.
        press("Action / Thriller")
        press("Watch Now")
        check("Pause")
        block()
    }

    @Test
    fun aTitlePlaysPausesResumesAndSeeks() = playMovie {
        assertTrue(texts().contains(player.currentMedia.value!!.title))
        assertTrue(player.isPlaying.value)
        press("Pause")
        check("Play")
        assertFalse(player.isPlaying.value)
        press("Play")
        check("Pause")
        val before = player.currentPositionSeconds.value
        press("Forward 10 seconds")
        assertTrue(player.currentPositionSeconds.value >= before + 9)
    }

    @Test
    fun qualitySubtitlesAndAudioChange() = playMovie {
        press("Quality")
        press("480p")
        check("RustBox CDN (480P)")
        press("Subtitles")
        press("Show subtitles")
        // A cue of the replacement's English track shows over the video on its own.
        assertTrue(waitUntil { player.currentSubtitleCueText.value.let { it.isNotBlank() && it in texts() } })
        press("Close")
        press("Video player")
        press("Settings")
        press("Audio language")
        press("Hindi")
        check("Audio: Hindi")
    }

    @Test
    fun aSeriesPlaysTheNextEpisode() = playSeries {
        press("Fullscreen")
        // Fullscreen first shows its gesture hint over the controls; a tap closes it.
        tap("tap to close")
        press("Next episode")
        assertTrue(waitUntil { player.currentEpisode.value?.episodeNumber == 2 })
        assertTrue(texts().contains("S01 E02 · Chapter 2: Happened"))
    }

    @Test
    fun theUpNextCardsCloseDismissesIt() = playSeries {
        press("Fullscreen")
        tap("tap to close")
        assertTrue(waitUntil { player.totalDurationSeconds.value > 0f })
        player.seekTo(player.totalDurationSeconds.value - 20f)
        press("Dismiss Countdown")
        assertTrue(waitUntil { "Bingeing Up Next" !in texts() })
        assertEquals(1, player.currentEpisode.value?.episodeNumber)
    }

    /** Searches Signal and Noise from Home and plays its first episode. */
    private fun playSeries(block: AppHost.() -> Unit) = AppHost.run(MainActivity::class.java) {
        elapse(4000)
        press("Search")
        type("Signal and Noise")
        press("Search")
        press("Sci-Fi / Mystery")
        press("Watch Now")
        check("Pause")
        block()
    }

    @Test
    fun theSeriesLineFollowsThePlayingEpisode() = playSeries {
        check("Signal and Noise · S01 E01")
        press("Episode 6, tap to play")
        check("Signal and Noise · S01 E06")
    }

    @Test
    fun theDownloadSheetKeepsTheFreeQualityAndQueuesEveryTickedEpisode() = playSeries {
        press("Download")
        press("1080P")
        press("S01 E02")
        press("S01 E03")
        press("Download 2 episodes")
        // The first download asks about background downloads; both episodes wait on the answer.
        press("Continue")
        assertTrue(waitUntil { RustBoxRepository.downloads.value.size == 2 })
        assertEquals(setOf("dl_710000001102_1_2_480P", "dl_710000001102_1_3_480P"), RustBoxRepository.downloads.value.map { it.id }.toSet())
    }

    @Test
    fun aLiveChannelPlays() = AppHost.run(MainActivity::class.java) {
        elapse(4000)
        for (tab in listOf("Cricket", "Football", "Music", "Education")) if (tab in texts() && "Live TV" !in texts()) tap(tab)
        press("Live TV")
        // A channel of the list opens.
        press("Fight Night TV")
        check("LIVE")
        assertTrue(waitUntil { "All countries" !in texts() })
        elapse(2000)
        assertFalse(texts().contains("Stream unavailable"))
    }

    @Test
    fun backLeavesTheMiniPlayer() = playMovie {
        // A playing video moves to the floating player over the detail page.
        back()
        check("Expand to full player")
        assertTrue(player.isPlaying.value)
        press("Expand to full player")
        // A paused one leaves the mini player bar.
        press("Pause")
        back()
        check("Dismiss Player")
        assertTrue(texts().contains(player.currentMedia.value!!.title))
    }

    @Test
    fun withAutoMiniPlayerOffLeavingStopsPlayback() = playMovie {
        DeviceUserManager.setAutoMiniplayer(activity, false)
        back()
        assertTrue(player.currentMedia.value == null && !player.isPlaying.value)
        assertFalse(texts().any { it == "Expand to full player" || it == "Dismiss Player" })
    }
}
