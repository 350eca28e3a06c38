/*
 * Finds a playable stream for a title, season, episode and quality. IDs starting with "local_"
 * come back at once as a local file path. Other IDs may first be translated to a canonical ID
 * through the bridge, when a title is given. A successful stream is cached in streamMemoryCache
 * for five minutes, and callers asking for the same key at the same time share one deferred held
 * in inFlightResolutions. forceRefresh skips both of these and resolves directly, but still caches
 * a success.
 */
package com.example.data.api

import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun RustBoxApiClient.resolveStreamBlock(
    titleId: String,
    mediaTitle: String,
    isTv: Boolean,
    season: Int,
    episode: Int,
    quality: String,
    isDownload: Boolean,
    strictLang: Boolean,
    forceRefresh: Boolean,
    allowTitleSearchFallback: Boolean,
    timeoutMs: Long
): ResolvedPlaybackStream = coroutineScope {
    val startTime = System.currentTimeMillis()
    
    // LOCAL FILE DETECTION & PASSTHROUGH
    if (titleId.startsWith("local_")) {
        // The rest of the ID after the prefix is used as the file path, with no network call and
        // no caching.
        val path = titleId.removePrefix("local_")
        return@coroutineScope ResolvedPlaybackStream(
            url = path,
            isDirectVideo = true,
            serverName = "Local Storage",
            initialQuality = "Local",
            headers = emptyMap(),
            httpStatus = 200,
            resolverTimeMs = System.currentTimeMillis() - startTime
        )
    }

    // A blank ID falls back to "1", so neither the cache key nor the request ever gets an empty
    // ID.
    var actualMediaId = titleId.trim().ifEmpty { "1" }
    
    // BRIDGE TO RUST-BOX: Translate TMDB or non-canonical IDs to canonical RustBox IDs
    if (com.example.data.TmdbToRustBoxBridge.isTmdbOrNonCanonicalId(actualMediaId) && mediaTitle.isNotBlank()) {
        // Only the ID, title and type are filled in, so these are all the bridge has to match on.
        val mockItem = MediaItem(
            id = actualMediaId,
            title = mediaTitle,
            type = if (isTv) MediaType.TV_SERIES else MediaType.MOVIE
        )
        val bridgeResult = com.example.data.TmdbToRustBoxBridge.resolveToCanonical(com.example.data.CloudSyncManager.appContext, mockItem)
        when (bridgeResult) {
            is com.example.data.TmdbToRustBoxBridge.BridgeResult.AlreadyCanonical -> {
                actualMediaId = bridgeResult.mediaItem.id
            }
            is com.example.data.TmdbToRustBoxBridge.BridgeResult.Matched -> {
                actualMediaId = bridgeResult.canonicalId
                android.util.Log.i("RustBoxApiClient", "Bridge resolved TMDB ID '$titleId' to canonical ID '$actualMediaId' for '$mediaTitle'")
            }
            is com.example.data.TmdbToRustBoxBridge.BridgeResult.NotInRustBoxCatalog -> {
                // With no match, the trimmed original ID is kept and resolution goes on with it.
                android.util.Log.w("RustBoxApiClient", "Bridge found no canonical RustBox match for '$mediaTitle' ($titleId)")
            }
        }
    }

    // Movies always use season and episode 0, while TV values below 1 are raised to 1, so episode
    // 0 becomes episode 1.
    val season = if (isTv) season.coerceAtLeast(1) else 0
    val episode = if (isTv) episode.coerceAtLeast(1) else 0
    
    // A blank or "auto" quality adds no parameter; for example, "1080P" becomes "&quality=1080p".
    val encodedQuality = if (quality.isNotBlank() && quality.lowercase() != "auto") {
        "&quality=${quality.lowercase()}"
    } else {
        ""
    }
    
    // The key uses the raw quality string, so "1080P" and "1080p" are separate entries even though
    // they produce the same query parameter.
    val cacheKey = "${actualMediaId}:${season}:${episode}:${quality}:${isDownload}:${strictLang}"
    
    // 1. CHECK CACHE FIRST (5 minute TTL)
    if (!forceRefresh) {
        val cached = streamMemoryCache[cacheKey]
        val now = System.currentTimeMillis()
        // 300_000 ms is five minutes. Only a record with status 200, a non-blank URL and no error
        // is returned, so failures are never served from the cache.
        if (cached != null && now - cached.timestampMs < 300_000L) {
            if (cached.stream.httpStatus == 200 && cached.stream.url.isNotBlank() && cached.stream.errorMessage == null) {
                return@coroutineScope cached.stream
            }
        }
        
        // 2. CHECK IN-FLIGHT RESOLUTIONS
        val existing = inFlightResolutions[cacheKey]
        // A second caller with the same key waits on the first caller's deferred instead of
        // starting another request.
        if (existing != null && existing.isActive) {
            return@coroutineScope existing.await()
        }
        
        // 3. LAUNCH NEW RESOLUTION IF NOT POSITIVE CACHED OR IN-FLIGHT
        // Not a child of this caller's scope, so leaving the caller does not cancel other waiters.
        val deferred = async(Dispatchers.IO + NonCancellable) {
            // Removing the entry in finally means a resolution that fails or throws leaves no
            // entry for later callers to await.
            try {
                val stream = doResolveStreamInternal(
                    actualMediaId, mediaTitle, season, episode, quality, encodedQuality, isTv, forceRefresh, isDownload, startTime, allowTitleSearchFallback, timeoutMs, strictLang
                )
                if (stream.httpStatus == 200 && stream.url.isNotBlank() && stream.errorMessage == null) {
                    streamMemoryCache[cacheKey] = RustBoxApiClient.CachedStreamRecord(stream, System.currentTimeMillis())
                }
                stream
            } finally {
                inFlightResolutions.remove(cacheKey)
            }
        }
        // Callers that arrive while this work runs share it, and the isActive check above skips
        // any entry whose work has already finished.
        inFlightResolutions[cacheKey] = deferred
        return@coroutineScope deferred.await()
    }

    // FORCE REFRESH: Bypass cache read but populate on success
    val stream = doResolveStreamInternal(
        actualMediaId, mediaTitle, season, episode, quality, encodedQuality, isTv, forceRefresh, isDownload, startTime, allowTitleSearchFallback, timeoutMs, strictLang
    )
    // A forced refresh still stores a success, so ordinary calls can reuse it for the next five
    // minutes.
    if (stream.httpStatus == 200 && stream.url.isNotBlank() && stream.errorMessage == null) {
        streamMemoryCache[cacheKey] = RustBoxApiClient.CachedStreamRecord(stream, System.currentTimeMillis())
    }
    stream
}
