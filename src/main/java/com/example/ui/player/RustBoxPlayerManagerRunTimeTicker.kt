/*
 * Polls the shared player every 250 ms while the coroutine is active, copying duration, position
 * and buffered position into RustBoxPlayerManager state and refreshing the subtitle cue.
 * Elapsed-realtime timestamps limit how often watch history is saved and watch time is added, and
 * a startup timer runs until a first frame is recorded.
 */
package com.example.ui.player

import android.os.SystemClock

import androidx.media3.common.Player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.runTimeTicker() = with(RustBoxPlayerManager) {
    while (isActive) {
        _player?.let { p ->
            val isPlayingOrBuffering = p.playbackState == Player.STATE_READY || p.isPlaying
            if (isPlayingOrBuffering) {
                val duration = p.duration
                // Accepts durations from 1 s to 12 h; for example, 5,400,000 ms becomes 90.0
                // seconds.
                if (duration in 1000L..43_200_000L) {
                    totalDurationSeconds.value = duration / 1000f
                } else if (duration > 43_200_000L && (totalDurationSeconds.value <= 0f || totalDurationSeconds.value > 43200f)) {
                    // Fall back to the metadata runtime when the player reports an implausible duration
                    val meta = currentMedia.value?.duration
                    // Reached only when the player reports more than 12 h and no plausible
                    // duration is stored yet.
                    val parsed = parseRuntimeToSeconds(meta)
                    if (parsed > 0f) {
                        totalDurationSeconds.value = parsed.toFloat()
                    }
                }
                
                currentPositionSeconds.value = (p.currentPosition / 1000f).coerceAtLeast(0f)
                bufferedPositionSeconds.value = (p.bufferedPosition / 1000f).coerceAtLeast(0f)
                evaluateActiveSubtitleCue()

                val nowMs = SystemClock.elapsedRealtime()
                // Save watch progress every 10 seconds while actively playing
                if (p.isPlaying && (nowMs - lastHistorySaveRealtimeMs) >= 10_000L) {
                    lastHistorySaveRealtimeMs = nowMs
                    persistCurrentWatchHistory()
                }

                // Accumulate watch time every 2 minutes during playback
                if (p.isPlaying && (nowMs - lastServerHeartbeatRealtimeMs) >= 120_000L) {
                    lastServerHeartbeatRealtimeMs = nowMs
                    // Adds a fixed 120 s for each interval, not the exact elapsed time.
                    localAccumulatedWatchSeconds += 120.0
                }
            }
            // Sits outside the playing check, so the timer keeps counting while buffering before
            // the first frame.
            if (firstFrameRenderedMs == 0L && playClickTimestampMs > 0L && startupError.value == null && isBuffering.value == true) {
                startupElapsedTimeMs.value = SystemClock.elapsedRealtime() - playClickTimestampMs
            }
        }
        delay(250L)
    }
}
