/*
 * Polls once a second after playback starts, counting stall time while no new network or cache
 * bytes arrive and the player is not READY. The stall time cancels prefetches at 2 s, launches one
 * forced re-resolve at 6 s and ends the loop at 8 s. Afterwards, if the same session still has no
 * first frame and no error, the player is stopped and a timeout message is posted.
 */
package com.example.ui.player

import android.os.SystemClock
import androidx.media3.common.Player
import com.example.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.watchStreamStartup(
    activeSession: String,
    media: MediaItem,
    targetSeason: Int,
    targetEpNum: Int,
    isTv: Boolean
) {
    val timeoutMs = 8_000L // 8.0s timeout
    val tickMs = 1_000L // Poll every 1 second
    var stalledMs = 0L
    var lastNetworkBytes = 0L
    var lastCacheHitBytes = 0L

    // The loop also ends as soon as the session changes, a first frame renders or an error is set.
    while (isActive &&
           RustBoxPlayerManager.playbackSessionId.value == activeSession &&
           RustBoxPlayerManager.firstFrameRenderedMs == 0L &&
           RustBoxPlayerManager.startupError.value == null) {

        delay(tickMs)

        val nowNetwork = RustBoxPlayerManager.sessionNetworkBytes
        val nowCache = RustBoxPlayerManager.sessionCacheHitBytes
        // Progress is detected from byte counters and ExoPlayer.playbackState
        val playbackState = RustBoxPlayerManager._player?.playbackState ?: Player.STATE_IDLE

        // Growth in both counters since the last productive tick; e.g. network 500→500 and cache
        // 200→200 gives 0.
        val bytesAdded = (nowNetwork - lastNetworkBytes) + (nowCache - lastCacheHitBytes)
        if (bytesAdded <= 0L && playbackState != Player.STATE_READY) {
            stalledMs += tickMs

            // Exact equality fires once per stall run, because stalledMs grows in 1000 ms steps
            // and resets on progress.
            if (stalledMs == 2_000L) {
                // After 2.0 seconds of 0 video bytes
                RustBoxCacheManager.cancelOngoingPrefetches("WATCHDOG_2S_STALL")
            }

            if (stalledMs == 6_000L) {
                // After 6.0 seconds of 0 video bytes
                if (!RustBoxPlayerManager.hasAttemptedTokenRefresh &&
                    RustBoxPlayerManager.lastResolverHttpStatus == 200
                ) {
                    // The flag is set before launching, so later stalls do not launch another
                    // refresh while it stays set.
                    RustBoxPlayerManager.hasAttemptedTokenRefresh = true
                    RustBoxPlayerManager.scope.launch(Dispatchers.IO) {
                        resolveAndStartPlayback(media, targetSeason, targetEpNum, isTv)
                    }
                }
            }

            if (stalledMs >= timeoutMs) {
                break
            }
        } else {
            // Baselines move only on progress, so stalled ticks keep comparing against the last
            // productive tick.
            stalledMs = 0L
            lastNetworkBytes = nowNetwork
            lastCacheHitBytes = nowCache
        }
    }

    if (RustBoxPlayerManager.playbackSessionId.value == activeSession &&
        RustBoxPlayerManager.firstFrameRenderedMs == 0L &&
        RustBoxPlayerManager.startupError.value == null
    ) {
        // This is measured from the play click, not from the watchdog start, so it can differ from
        // the 8 s stall limit.
        val timeoutElapsedSecs = (SystemClock.elapsedRealtime() - RustBoxPlayerManager.playClickTimestampMs) / 1000L
        withContext(Dispatchers.Main) {
            RustBoxPlayerManager._player?.stop()
            RustBoxPlayerManager._player?.clearMediaItems()
        }
        RustBoxPlayerManager.isBuffering.value = false
        RustBoxPlayerManager.isPlaying.value = false
        RustBoxPlayerManager.startupError.value = "Stream startup timed out after ${timeoutElapsedSecs}s. Tap Retry Stream."
    }
}
