/*
 * Keeps media details and recommendation lists in two concurrent maps keyed by media id, with each
 * entry stamped with its save time. Reads drop expired entries, and writes empty a whole map once
 * it grows too large.
 */
package com.example.ui.player

import com.example.model.MediaItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Short-lived in-memory cache of detail and recommendation payloads for the player.
 */
internal object PlayerSessionCache {
    /**
     * 15 minutes is 900,000 ms. An entry saved at t is still returned at exactly t+900,000 and is
     * dropped one millisecond later.
     */
    private const val TTL_MS = 15 * 60 * 1000L
    private val detailCache = ConcurrentHashMap<String, CachedEntry<MediaItem>>()
    private val recommendationsCache = ConcurrentHashMap<String, CachedEntry<List<MediaItem>>>()

    private data class CachedEntry<T>(
        val value: T,
        val savedAtMs: Long
    )

    fun getDetail(mediaId: String): MediaItem? {
        if (mediaId.isBlank()) return null
        val hit = detailCache[mediaId] ?: return null
        if (System.currentTimeMillis() - hit.savedAtMs > TTL_MS) {
            detailCache.remove(mediaId)
            return null
        }
        return hit.value
    }

    fun putDetail(media: MediaItem) {
        if (media.id.isBlank()) return
        // The map is cleared only when its size exceeds 60, so it can hold 61 entries before the
        // next put empties it.
        if (detailCache.size > 60) detailCache.clear()
        detailCache[media.id] = CachedEntry(media, System.currentTimeMillis())
    }

    fun getRecommendations(mediaId: String): List<MediaItem>? {
        if (mediaId.isBlank()) return null
        val hit = recommendationsCache[mediaId] ?: return null
        if (System.currentTimeMillis() - hit.savedAtMs > TTL_MS) {
            recommendationsCache.remove(mediaId)
            return null
        }
        return hit.value
    }

    fun putRecommendations(mediaId: String, items: List<MediaItem>) {
        // Empty lists are never stored, so null from getRecommendations means a miss or expiry;
        // the cap of 40 works the same way as the one for details.
        if (mediaId.isBlank() || items.isEmpty()) return
        if (recommendationsCache.size > 40) recommendationsCache.clear()
        recommendationsCache[mediaId] = CachedEntry(items, System.currentTimeMillis())
    }
}
