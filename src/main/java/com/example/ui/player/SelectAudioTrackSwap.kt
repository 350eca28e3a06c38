/*
 * Fetches a fresh stream for the current title, season and episode, registers request headers for
 * the main and every alternate quality URL, and builds a new media item that applyAudioTrack
 * installs at the saved position. Missing media returns silently, a failed resolution shows the
 * unavailable message, and any exception clears buffering and toasts its message.
 */
package com.example.ui.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Re-resolves the current stream and swaps the player's media item onto the result.
 *
 * Strategy:
 *   1. Re-resolve the current media on the IO dispatcher.
 *   2. Replace the current media item on the main thread.
 *
 * Failures are surfaced through the in-player toast.
 */
internal suspend fun selectAudioTrackSwap(
    p: ExoPlayer,
    posBeforeSwap: Long,
    cleanLabel: String,
    option: AudioLanguageOption,
) {
    try {
        // originalPlaybackMediaId wins over the current media id; with neither, or no current
        // media, nothing happens and no message is shown.
        val mediaId = RustBoxPlayerManager.originalPlaybackMediaId ?: RustBoxPlayerManager.currentMedia.value?.id ?: return
        val item = RustBoxPlayerManager.currentMedia.value ?: return
        // A title counts as a series when typed TV_SERIES or when it lists any seasons.
        val isSeries = item.type == MediaType.TV_SERIES || !item.seasons.isNullOrEmpty()
        // Series send season and episode clamped to at least 1 (season 0 becomes 1, missing
        // episode becomes 1); films send 0 for both.
        val season = if (isSeries) RustBoxPlayerManager.currentSeason.value.coerceAtLeast(1) else 0
        val episode = if (isSeries) RustBoxPlayerManager.currentEpisode.value?.episodeNumber?.coerceAtLeast(1) ?: 1 else 0
        val resolved = withContext(Dispatchers.IO) {
            val q = RustBoxPlayerManager.selectedQuality.value.ifBlank { "480P" }
            RustBoxApiClient.resolveStream(
                titleId = mediaId,
                mediaTitle = "",
                season = season,
                episode = episode,
                quality = q,
                isTv = isSeries,
                timeoutMs = 8_500,
                forceRefresh = true,
            )
        }
        // Any non-200 status, blank URL or error message counts as the track being unavailable.
        if (resolved.httpStatus != 200 || resolved.url.isBlank() || resolved.errorMessage != null) {
            withContext(Dispatchers.Main) {
                showAudioUnavailable(cleanLabel)
            }
            return
        }
        val resolvedHeaders = resolved.headers.toMutableMap()
        // A User-Agent is added only when the resolver supplied none.
        if (!resolvedHeaders.containsKey("User-Agent")) {
            resolvedHeaders["User-Agent"] = "ExoPlayerLib/2.19.1"
        }
        RustBoxPlayerManager.setStreamHeaders(resolved.url, resolvedHeaders)
        // Alternate quality URLs get the same headers so a later quality switch can load them.
        resolved.availableQualities.values.forEach { altUrl ->
            if (altUrl.isNotBlank()) RustBoxPlayerManager.setStreamHeaders(altUrl, resolvedHeaders)
        }
        RustBoxPlayerManager.preconnectCdnHost(resolved.url)
        RustBoxPlayerManager.applicationContext?.let { ctx ->
            RustBoxCacheManager.validateAndSanitizeCache(ctx, resolved.url)
        }
        RustBoxPlayerManager.availableQualities.value = resolved.availableQualities
        val selectedQuality = RustBoxPlayerManager.selectedQuality.value
        // Blank or "Auto" plays the resolver's default URL; otherwise the matched quality URL is
        // used, falling back to the default when no match exists.
        val playbackUrl = if (selectedQuality.isNullOrBlank() || selectedQuality == "Auto") {
            resolved.url
        } else {
            RustBoxPlayerManager.findQualityMatch(selectedQuality)?.second ?: resolved.url
        }
        // Series ids carry the episode, for example id "abc", season 2, episode 5 gives
        // "abc_s2e5".
        val mediaIdForPlayback = if (isSeries) "${mediaId}_s${season}e$episode" else mediaId
        // MIME type comes from a URL substring check; other URLs get no MIME type set.
        val mimeType = when {
            playbackUrl.contains(".m3u8", ignoreCase = true) -> "application/x-mpegURL"
            playbackUrl.contains(".mpd", ignoreCase = true) -> "application/dash+xml"
            else -> null
        }
        val builder = MediaItem.Builder()
            .setMediaId(mediaIdForPlayback)
            .setUri(playbackUrl)
        if (mimeType != null) builder.setMimeType(mimeType)
        val swapMediaItem = builder.build()
        withContext(Dispatchers.Main) {
            applyAudioTrack(p, swapMediaItem, posBeforeSwap, playbackUrl, cleanLabel, option)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // Buffering is cleared so the indicator does not stay on after a failed swap.
            RustBoxPlayerManager.isBuffering.value = false
            RustBoxPlayerManager.inPlayerToast.value = "Could not switch to $cleanLabel: ${e.message}"
        }
    }
}
