/*
 * Prepares playback of a title or episode ahead of time by resolving its stream, then loading it
 * into the shared player without starting it. A resolution cached under cacheKey is reused while
 * under five minutes old; otherwise the API is asked for a 360P stream, and only successful
 * answers are cached. Either way, request headers are registered for every stream URL and the CDN
 * host is preconnected. If no playback or startup is active, the lowest-ranked quality is prepared
 * on the main thread and recorded in prewarmedKey, prewarmedQualities and prewarmedRendition. Any
 * exception is only logged, and activePreloadTitleKey is released at the end if it still holds
 * cacheKey.
 */
package com.example.ui.player

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.media3.common.MediaItem as ExoMediaItem

internal suspend fun prewarmPlaybackTask(cacheKey: String, media: MediaItem, targetSe: Int, targetEp: Int, isTv: Boolean, context: Context) {
    try {
        val prewarmStartMs = SystemClock.elapsedRealtime()
        val cached = RustBoxPlayerManager.resolutionCache[cacheKey]
        // Age is measured against the entry's own timestamp, e.g. stored at 1_000 ms and now
        // 250_000 ms gives 249_000 ms, under the 300_000 ms limit, so the entry is reused.
        val now = SystemClock.elapsedRealtime()
        // Reuse a cached resolution if it is younger than five minutes
        val resolved = if (cached != null && now - cached.timestampMs < 5 * 60_000L) {
            val headersToApplyMut = cached.resolved.headers.toMutableMap()
            if (!headersToApplyMut.containsKey("User-Agent")) headersToApplyMut["User-Agent"] = "ExoPlayerLib/2.19.1"
            val finalHeaders = headersToApplyMut as Map<String, String>
            RustBoxPlayerManager.setStreamHeaders(cached.resolved.url, finalHeaders)
            // Headers are also registered for each non-blank quality URL, so a later switch to
            // another rendition sends the same headers as the main stream.
            cached.resolved.availableQualities.values.forEach { if (it.isNotBlank()) RustBoxPlayerManager.setStreamHeaders(it, finalHeaders) }
            RustBoxPlayerManager.preconnectCdnHost(cached.resolved.url)
            cached.resolved
        } else {
            val result = RustBoxApiClient.resolveStream(
                media.id, media.title, targetSe, targetEp, "360P", isTv
            )
            // A failed result is not cached but is still returned, and the status and URL check
            // below then skips the player setup.
            if (result.httpStatus == 200 && result.url.isNotBlank() && result.errorMessage == null) {
                RustBoxPlayerManager.resolutionCache[cacheKey] = RustBoxPlayerManager.CachedResolution(result, SystemClock.elapsedRealtime())
                val headersToApplyMut = result.headers.toMutableMap()
                if (!headersToApplyMut.containsKey("User-Agent")) headersToApplyMut["User-Agent"] = "ExoPlayerLib/2.19.1"
                val finalHeaders = headersToApplyMut as Map<String, String>
                RustBoxPlayerManager.setStreamHeaders(result.url, finalHeaders)
                result.availableQualities.values.forEach { if (it.isNotBlank()) RustBoxPlayerManager.setStreamHeaders(it, finalHeaders) }
                RustBoxPlayerManager.preconnectCdnHost(result.url)
            }
            result
        }
        // Playback state is checked here off the main thread and again on the main thread, because
        // playback may start while the stream is being resolved.
        if (resolved.httpStatus == 200 && resolved.url.isNotBlank() && !RustBoxPlayerManager.isPlaybackOrStartupActive()) {
            // Prewarm with the lowest ranked known quality, falling back to the main URL
            val lowestEntry = resolved.availableQualities.entries
                .filter { RustBoxPlayerManager.parseQualityRank(it.key) > 0 }
                .minByOrNull { RustBoxPlayerManager.parseQualityRank(it.key) }
            val selectedUrl = lowestEntry?.value ?: resolved.url
            val selectedLabel = lowestEntry?.key ?: resolved.initialQuality
            val headersToApplyMut = resolved.headers.toMutableMap()
            if (!headersToApplyMut.containsKey("User-Agent")) headersToApplyMut["User-Agent"] = "ExoPlayerLib/2.19.1"
            val finalHeaders = headersToApplyMut as Map<String, String>
            RustBoxPlayerManager.setStreamHeaders(selectedUrl, finalHeaders)
            resolved.availableQualities.values.forEach { if (it.isNotBlank()) RustBoxPlayerManager.setStreamHeaders(it, finalHeaders) }
            RustBoxPlayerManager.preconnectCdnHost(selectedUrl)
            withContext(Dispatchers.Main) {
                if (RustBoxPlayerManager.isPlaybackOrStartupActive()) return@withContext
                val engine = RustBoxPlayerManager.getOrCreatePlayer(context)
                // A player that is already playing is left untouched, so prewarming never
                // interrupts current audio or video.
                if (!engine.isPlaying) {
                    engine.playWhenReady = false
                    engine.stop()
                    engine.clearMediaItems()
                    // TV episodes get a distinct media ID, e.g. id "42", season 1, episode 3 gives
                    // "42_s1e3"; movies use the bare id.
                    val mediaId = if (isTv) "${media.id}_s${targetSe}e${targetEp}" else media.id
                    engine.setMediaItem(ExoMediaItem.Builder().setMediaId(mediaId).setUri(selectedUrl).build())
                    engine.prepare()
                    // These fields are set only after prepare(), so they describe what is actually
                    // loaded and under which key.
                    RustBoxPlayerManager.prewarmedKey = cacheKey
                    RustBoxPlayerManager.prewarmedQualities = resolved.availableQualities
                    RustBoxPlayerManager.prewarmedRendition = selectedLabel
                    val totalPrewarmMs = SystemClock.elapsedRealtime() - prewarmStartMs
                    Log.i("RustBoxMetrics", "PREWARM_READY: key=$cacheKey rendition=$selectedLabel duration=${totalPrewarmMs}ms")
                }
            }
        }
    } catch (e: Exception) {
        Log.w("RustBoxMetrics", "PREWARM_FAILED: key=$cacheKey error=${e.message}")
    } finally {
        // The key is cleared only if it still belongs to this task, so a newer preload that took
        // it over keeps its claim.
        if (RustBoxPlayerManager.activePreloadTitleKey == cacheKey) {
            RustBoxPlayerManager.activePreloadTitleKey = null
        }
    }
}
