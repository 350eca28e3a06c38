/*
 * Switches playback to a dubbed audio track. It resolves a fresh stream for the chosen title on
 * the IO dispatcher, then replaces the player's media item at the saved position. If the resolve
 * fails, it clears activeDubTitleId, shows an unavailable toast and leaves the player alone. If it
 * succeeds, it registers headers, warms the CDN host, publishes the qualities and plays the URL
 * that matches the selected quality.
 */
package com.example.ui.player

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import com.example.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

suspend fun selectAudioTrackResolve(
    dubTitleId: String,
    player: ExoPlayer,
    posBeforeSwap: Long,
    cleanLabel: String
) {
    try {
                // With no media loaded there is nothing to switch, so it returns silently.
                val current = RustBoxPlayerManager.currentMedia.value ?: return
                val isSeriesMode = current.type == MediaType.TV_SERIES || !current.seasons.isNullOrEmpty()
                // Series mode raises the season to at least 1, while movies send 0 for both season
                // and episode.
                val season = if (isSeriesMode) RustBoxPlayerManager.currentSeason.value.coerceAtLeast(1) else 0
                // A missing current episode falls back to 1, so a season of 0 and no episode
                // resolve as season 1, episode 1.
                val episode = if (isSeriesMode) (RustBoxPlayerManager.currentEpisode.value?.episodeNumber ?: 1).coerceAtLeast(1) else 0

                val res = withContext(Dispatchers.IO) {
                    RustBoxPlayerManager.selectAudioTrackResolveStream(dubTitleId, season, episode, isSeriesMode)
                }

                if (res.httpStatus != 200 || res.url.isBlank() || res.errorMessage != null) {
                    // Keep current track when prefetch is unavailable
                    RustBoxPlayerManager.activeDubTitleId = null
                    withContext(Dispatchers.Main) {
                        showAudioUnavailable(cleanLabel)
                    }
                    return
                }

                val resHeaders = res.headers.toMutableMap().apply {
                    // A default User-Agent is added only when the resolver supplied none, so a
                    // header the resolver chose is kept.
                    if (!containsKey("User-Agent")) put("User-Agent", "ExoPlayerLib/2.19.1")
                }
                // Register headers for both the prefetched URL and all resolved
                // quality URLs before the URL is handed to ExoPlayer.
                RustBoxPlayerManager.setStreamHeaders(res.url, resHeaders)
                for (resolvedQualityUrl in res.availableQualities.values) {
                    if (resolvedQualityUrl.isNotBlank()) {
                        RustBoxPlayerManager.setStreamHeaders(resolvedQualityUrl, resHeaders)
                    }
                }
                RustBoxPlayerManager.preconnectCdnHost(res.url)
                RustBoxPlayerManager.applicationContext?.let {
                    RustBoxCacheManager.validateAndSanitizeCache(it, res.url)
                }

                RustBoxPlayerManager.availableQualities.value = res.availableQualities

                val selQual = RustBoxPlayerManager.selectedQuality.value
                // Blank or Auto plays the resolver's default URL. A named quality such as 720p
                // uses its matched URL and falls back to res.url when there is no match.
                val matchUrl = if (selQual.isNotBlank() && selQual != "Auto") {
                    RustBoxPlayerManager.findQualityMatch(selQual)?.second ?: res.url
                } else {
                    res.url
                }

                var finalMediaId = dubTitleId
                if (isSeriesMode) {
                    // Each episode gets its own id, so dubTitleId abc, season 2, episode 3 gives
                    // abc_s2e3.
                    finalMediaId = "${dubTitleId}_s${season}e${episode}"
                }

                // Substring checks also match an extension that is followed by a query string.
                // Other URLs get no MIME type, so ExoPlayer infers the format itself.
                val sourceMime = when {
                    matchUrl.contains(".m3u8", ignoreCase = true) -> MimeTypes.APPLICATION_M3U8
                    matchUrl.contains(".mpd", ignoreCase = true) -> MimeTypes.APPLICATION_MPD
                    else -> null
                }

                val httpSrc = MediaItem.Builder()
                    .setMediaId(finalMediaId)
                    .setUri(matchUrl)
                    .apply {
                        if (sourceMime != null) {
                            setMimeType(sourceMime)
                        }
                    }
                    .build()

                // The player is driven on the main thread, and posBeforeSwap resumes the new track
                // at the same playback point.
                withContext(Dispatchers.Main) {
                    player.setMediaItem(httpSrc, posBeforeSwap)
                    player.prepare()
                    player.play()
                    RustBoxPlayerManager.activeStreamUrl.value = matchUrl
                    RustBoxPlayerManager.inPlayerToast.value = "Audio: $cleanLabel"
                }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as a track
        // error.
        throw e
    } catch (e: Exception) {
        RustBoxPlayerManager.activeDubTitleId = null
        withContext(Dispatchers.Main) {
            RustBoxPlayerManager.selectAudioTrackErrorBlock(cleanLabel, e)
        }
    }
}
