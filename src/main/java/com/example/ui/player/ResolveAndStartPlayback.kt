/*
 * Re-resolves the current title with a forced refresh and, when the resolver returns a direct
 * video URL with HTTP 200, registers its headers for the main URL and every quality URL, prepares
 * the CDN connection and cache, then restarts the player at its current position. Any other
 * result, and any exception, leaves the player untouched.
 */
package com.example.ui.player

import com.example.data.api.ResolvedPlaybackStream
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resolveAndStartPlayback(
    media: MediaItem,
    targetSeason: Int,
    targetEpNum: Int,
    isTv: Boolean
) {
    try {
        val result: ResolvedPlaybackStream = RustBoxApiClient.resolveStream(
            titleId = media.id,
            mediaTitle = media.title,
            season = targetSeason,
            episode = targetEpNum,
            quality = RustBoxPlayerManager.selectedQuality.value,
            isTv = isTv,
            forceRefresh = true
        )

        // Both checks must pass; a blank URL or a non-direct result skips the whole swap without
        // error.
        if (result.isDirectVideo && result.url.isNotBlank()) {
            if (result.httpStatus == 200) {
                // Apply resolver headers to the stream URL and every quality variant
                val activeHeaders = result.headers.toMutableMap()
                // A User-Agent supplied by the resolver is kept; only a missing one gets the
                // default.
                if (!activeHeaders.containsKey("User-Agent")) {
                    activeHeaders["User-Agent"] = "ExoPlayerLib/2.19.1"
                }
                RustBoxPlayerManager.setStreamHeaders(result.url, activeHeaders)
                
                for (availUrl in result.availableQualities.values) {
                    if (availUrl.isNotBlank()) {
                        RustBoxPlayerManager.setStreamHeaders(availUrl, activeHeaders)
                    }
                }

                // Preconnect direct CDN host
                RustBoxPlayerManager.preconnectCdnHost(result.url)

                // Apply sanitizer rule to check cache integrity
                RustBoxPlayerManager.applicationContext?.let { ctx ->
                    RustBoxCacheManager.validateAndSanitizeCache(ctx, result.url)
                }

                // Swap in setMediaItem on Main Thread with normalized mediaId
                withContext(Dispatchers.Main) {
                    // TV items get an episode-scoped id, e.g. id abc, season 2, episode 5 gives
                    // abc_s2e5; movies use the bare id.
                    val compositeMediaId = if (isTv) {
                        "${media.id}_s${targetSeason}e${targetEpNum}"
                    } else {
                        media.id
                    }
                    val mediaItem = androidx.media3.common.MediaItem.Builder()
                        .setMediaId(compositeMediaId)
                        .setUri(result.url)
                        .build()
                    
                    // The position is stored in seconds, so 12 seconds becomes 12000 ms and
                    // playback resumes where it was; with no player these calls do nothing.
                    RustBoxPlayerManager._player?.setMediaItem(mediaItem, (RustBoxPlayerManager.currentPositionSeconds.value * 1000).toLong())
                    RustBoxPlayerManager._player?.prepare()
                    RustBoxPlayerManager._player?.play()
                }
            }
        }
    } catch (e: Exception) {
        // Refresh failures are ignored
    }
}
