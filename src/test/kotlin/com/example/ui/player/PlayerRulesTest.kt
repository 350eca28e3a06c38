/*
 * Unit-tests RustBoxPlayerManager's playback rules on Robolectric, stepping the main looper by
 * hand with idle. playingSession fills the manager's shared state as a finished start would and
 * plays the 1080P variant from 12 s, so tests can begin mid-playback. The manager is a singleton,
 * so reset releases it and zeroes its counters, stall log and switch state before each test, and
 * release tears it down again afterwards. The tests cover label ranking and matching, the startup
 * watchdog, stall-driven downgrades, the switch cooldown and saving the position on leaving.
 */
package com.example.ui.player

import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import com.example.data.DeviceUserManager
import com.example.model.MediaItem
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.ReplacementServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    /**
     * This is a getter, so each access fetches the current test application instead of one
     * captured when the class was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val media = MediaItem("rules_title", "Rules Title")
    /**
     * Three renditions keyed by label; their heights give the downgrade order 1080P, 720P, 480P
     * that the stall test relies on.
     */
    private val variants = mapOf(
        "1080P" to "https://media.example/rules/1080p.mp4",
        "720P" to "https://media.example/rules/720p.mp4",
        "480P" to "https://media.example/rules/480p.mp4"
    )

    /**
     * Runs the paused main looper's due tasks and advances its clock by ms; with 0 it only drains
     * what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A session playing the 1080P variant, as a finished start leaves it. */
    private fun playingSession() {
        val p = RustBoxPlayerManager.getOrCreatePlayer(context)
        RustBoxPlayerManager.currentMedia.value = media
        RustBoxPlayerManager.playbackSessionId.value = "rules_session"
        RustBoxPlayerManager.playClickTimestampMs = SystemClock.elapsedRealtime()
        RustBoxPlayerManager.availableQualities.value = variants
        RustBoxPlayerManager.activeRendition.value = "1080P"
        RustBoxPlayerManager.activeStreamUrl.value = variants.getValue("1080P")
        // Starts at 12_000 ms; the switch test later checks that the new variant resumes at
        // exactly this position.
        p.setMediaItem(androidx.media3.common.MediaItem.Builder().setMediaId(media.id).setUri(variants.getValue("1080P")).build(), 12_000L)
        p.prepare()
        p.play()
        idle()
    }

    @Before
    fun reset() {
        ReplacementServers.start()
        RustBoxPlayerManager.release()
        // These fields are zeroed by hand, so stalls, timestamps and the switch state of one test
        // do not count toward the next.
        RustBoxPlayerManager.lastResolverHttpStatus = 0
        RustBoxPlayerManager.firstFrameRenderedMs = 0L
        RustBoxPlayerManager.lastSwitchCompletedTimeMs = 0L
        RustBoxPlayerManager.stallTimestamps.clear()
        RustBoxPlayerManager.qualitySwitchState.value = QualitySwitchState.STABLE
    }

    @After
    fun release() {
        RustBoxPlayerManager.release()
        ReplacementServers.reset()
    }

    @Test
    fun qualityLabelsRankByHeightAndMatchByLabelHeightOrUrl() {
        // Ranks are heights. Spaces and a trailing p in either case are accepted, 4K and 2K map to
        // 2160 and 1440, and a label with no height ranks 0.
        assertEquals(1080, RustBoxPlayerManager.parseQualityRank("1080P"))
        assertEquals(720, RustBoxPlayerManager.parseQualityRank(" 720p "))
        assertEquals(2160, RustBoxPlayerManager.parseQualityRank("4K"))
        assertEquals(1440, RustBoxPlayerManager.parseQualityRank("2K"))
        assertEquals(0, RustBoxPlayerManager.parseQualityRank("Auto"))

        RustBoxPlayerManager.availableQualities.value = variants
        // A match can come from the label in any case, from a bare height such as 480, or from the
        // exact stream URL, and it returns the label with its URL; a height that is not offered,
        // like 360P, gives null.
        assertEquals("720P" to variants.getValue("720P"), RustBoxPlayerManager.findQualityMatch("720p"))
        assertEquals("480P" to variants.getValue("480P"), RustBoxPlayerManager.findQualityMatch("480"))
        assertEquals("1080P" to variants.getValue("1080P"), RustBoxPlayerManager.findQualityMatch(variants.getValue("1080P")))
        assertNull(RustBoxPlayerManager.findQualityMatch("360P"))
    }

    @Test
    fun startupWatchdogEndsAStartThatStopsGettingBytes() {
        RustBoxPlayerManager.getOrCreatePlayer(context)
        RustBoxPlayerManager.playbackSessionId.value = "watchdog_session"
        RustBoxPlayerManager.playClickTimestampMs = SystemClock.elapsedRealtime()
        // The session id passed here is the one set just above, so the watchdog watches the live
        // session.
        RustBoxPlayerManager.scope.launch { watchStreamStartup("watchdog_session", media, 0, 0, false) }

        // Bytes still arriving keep the start alive past the 8 s limit.
        repeat(10) {
            // Adds 64 000 bytes per simulated second for ten seconds, which runs past the 8 s
            // limit while the count keeps rising.
            RustBoxPlayerManager.sessionNetworkBytes += 64_000
            idle(1_000)
        }
        assertNull(RustBoxPlayerManager.startupError.value)

        // Eight seconds with none ends it with a retryable error.
        idle(9_000)
        assertTrue(RustBoxPlayerManager.startupError.value.orEmpty().startsWith("Stream startup timed out"))
        assertFalse(RustBoxPlayerManager.isBuffering.value)
    }

    @Test
    fun thirdStallInThirtySecondsSwitchesToTheNextLowerQuality() {
        playingSession()
        assertTrue(RustBoxPlayerManager.isPlaying.value)
        assertTrue(RustBoxPlayerManager.firstFrameRenderedMs > 0L)
        // A listener built on the live player is fed buffering events directly, and these stand in
        // for stalls.
        val listener = RustBoxPlayerListener(RustBoxPlayerManager._player!!)

        // Two stalls leave the state STABLE. The third starts a switch to 720P, the next rank
        // below 1080P.
        repeat(2) { listener.onPlaybackStateChanged(Player.STATE_BUFFERING) }
        assertEquals(QualitySwitchState.STABLE, RustBoxPlayerManager.qualitySwitchState.value)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertEquals(QualitySwitchState.SWITCHING, RustBoxPlayerManager.qualitySwitchState.value)
        assertEquals("720P", RustBoxPlayerManager.targetQualityRendition.value)

        // idle lets the posted switch run. Afterwards the player is on the 720P URL at the same 12
        // 000 ms, the rendition is updated, the state is COOLDOWN and a toast is shown.
        idle()
        val p = RustBoxPlayerManager._player!!
        assertEquals(variants.getValue("720P"), p.currentMediaItem?.localConfiguration?.uri.toString())
        assertEquals(12_000L, p.currentPosition)
        assertEquals("720P", RustBoxPlayerManager.activeRendition.value)
        assertEquals(QualitySwitchState.COOLDOWN, RustBoxPlayerManager.qualitySwitchState.value)
        assertEquals("Switched to 720P", RustBoxPlayerManager.inPlayerToast.value)
    }

    @Test
    fun automaticSwitchesWaitOutTheCooldownUserSwitchesDoNot() {
        playingSession()
        // A USER request is accepted right after playback started, and it leaves the manager in
        // COOLDOWN.
        assertTrue(RustBoxPlayerManager.requestQualitySwitch("720P", "USER"))
        idle()
        assertEquals(QualitySwitchState.COOLDOWN, RustBoxPlayerManager.qualitySwitchState.value)

        // An automatic reason is refused during COOLDOWN, and the rendition stays 720P.
        assertFalse(RustBoxPlayerManager.requestQualitySwitch("480P", "10_SEC_BUFFERING"))
        assertEquals("720P", RustBoxPlayerManager.activeRendition.value)

        // After 2 500 ms the state has moved on to LOCKED, and in that state an automatic request
        // is accepted.
        idle(2_500)
        assertEquals(QualitySwitchState.LOCKED, RustBoxPlayerManager.qualitySwitchState.value)
        assertTrue(RustBoxPlayerManager.requestQualitySwitch("480P", "10_SEC_BUFFERING"))
        idle()
        assertEquals("480P", RustBoxPlayerManager.activeRendition.value)
    }

    @Test
    fun leavingThePlayerSavesThePositionEvenWhenPaused() {
        DeviceUserManager.clearWatchHistory(context)
        playingSession()
        // Three seconds of play from 12 s leave the position at 15 s, the value checked below.
        idle(3_000)
        RustBoxPlayerManager.pause()
        // History is cleared again after the pause, so the checks below see only what the two save
        // calls write, not any save made while playing.
        DeviceUserManager.clearWatchHistory(context)

        // The periodic save skips a paused player; leaving the screen saves it anyway.
        RustBoxPlayerManager.persistCurrentWatchHistory()
        assertTrue(DeviceUserManager.getWatchHistory(context).none { it.mediaId == media.id })
        // Disposing the screen's effect writes the entry despite the pause, with the position in
        // seconds and the media title.
        PersistWatchHistoryOnDispose().dispose()
        val entry = DeviceUserManager.getWatchHistory(context).first { it.mediaId == media.id }
        assertEquals(15f, entry.progressSeconds, 0.01f)
        assertEquals("Rules Title", entry.title)
    }
}
