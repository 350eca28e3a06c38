/*
 * Tries once to recover a failed stream by evicting its cached data, resolving a new stream URL
 * and reloading the player at its last position. If the new stream is not a usable direct video,
 * or resolving throws anything other than cancellation, the player is stopped and emptied, the
 * watchdog jobs are cancelled and a user-facing startup error is set. The cache evictions are
 * best-effort, and their failures are swallowed so they never block the refresh.
 */
package com.example.ui.player

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import kotlin.coroutines.cancellation.CancellationException
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

/**
 * Silent attempt to fetch a fresh token and resume the stream automatically.
 * Only if this also fails do we show "Tap Retry Stream" to the user.
 */
internal suspend fun refreshStreamAfterPlayerError(
    player: ExoPlayer,
    media: MediaItem,
    season: Int,
    episodeIndex: Int,
    isTv: Boolean,
    episodeMediaId: String,
    error: PlaybackException
) {
    // This is the URI the player was actually loading, which may differ from any URL stored
    // elsewhere, so it is the one evicted.
    val actualLoadedUrl = player.currentMediaItem?.localConfiguration?.uri?.toString()
    if (!actualLoadedUrl.isNullOrBlank()) {
        try {
            RustBoxPlayerManager.applicationContext?.let { RustBoxCacheManager.evictUrl(it, actualLoadedUrl) }
        } catch (_: Exception) {
        }
    }
    try {
        RustBoxPlayerManager.applicationContext?.let {
            // The episode comes from the manager's currentEpisode rather than the episodeIndex
            // parameter.
            RustBoxPlayerManager.evictTitleCache(it, media, season, RustBoxPlayerManager.currentEpisode.value)
        }
    } catch (_: Exception) {
    }

    try {
        val refresh = RustBoxApiClient.resolveStream(
            media.id, media.title, season, episodeIndex, RustBoxPlayerManager.selectedQuality.value, isTv, true
        )
        // Any other result, such as a non-200 status or a blank URL, falls through to the
        // permanent error below.
        if (refresh.isDirectVideo && refresh.url.isNotBlank() && refresh.httpStatus == 200) {
            RustBoxPlayerManager.availableQualities.value = refresh.availableQualities
            val newHeaders = refresh.headers.toMutableMap()
            // The resolved headers are copied into a mutable map, and a default User-Agent is
            // added only when they supply none.
            if (!newHeaders.containsKey("User-Agent")) newHeaders["User-Agent"] = "ExoPlayerLib/2.19.1"
            
            RustBoxPlayerManager.setStreamHeaders(refresh.url, newHeaders)
            RustBoxPlayerManager.applicationContext?.let { RustBoxCacheManager.validateAndSanitizeCache(it, refresh.url) }

            // The position is read before setMediaItem replaces the item, so playback resumes
            // where it failed.
            val resumeMs = player.currentPosition
            val mediaItem = androidx.media3.common.MediaItem.Builder()
                .setMediaId(episodeMediaId)
                .setUri(refresh.url)
                .build()
            
            player.setMediaItem(mediaItem, resumeMs)
            player.prepare()
            player.play()
            return
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that coroutine cancellation propagates instead of being
        // reported as a stream error.
        throw e
    } catch (e: Exception) {
        Log.e("RustBoxMetrics", "Fast token refresh failed: ${e.message}")
    }

    // If silent refresh fails, show permanent error
    RustBoxPlayerManager.startupWatchdogJob?.cancel()
    // The watchdog jobs are cancelled so that neither acts on the stopped player.
    RustBoxPlayerManager.startupWatchdogJob = null
    RustBoxPlayerManager.bufferStallJob?.cancel()
    RustBoxPlayerManager.bufferStallJob = null
    player.stop()
    player.clearMediaItems()
    RustBoxPlayerManager.isBuffering.value = false
    RustBoxPlayerManager.isPlaying.value = false
    // The error code name is embedded in the message, which ends by telling the user to tap Retry
    // Stream.
    RustBoxPlayerManager.startupError.value = "Stream token expired or invalid (${error.errorCodeName}). Tap Retry Stream."
}
