package com.example.ui.player

import android.content.Context

/**
 * Variant URLs are evicted before the primary one; a missing cache entry or field evicts nothing.
 */
internal suspend fun RustBoxPlayerManager.evictCachedStreams(cacheKey: String, context: Context) {
    // Also evict any previously cached quality variant URLs
    resolutionCache[cacheKey]?.resolved?.availableQualities?.values?.forEach { url ->
        RustBoxCacheManager.evictUrl(context.applicationContext, url)
    }
    // Evict primary stream URL
    resolutionCache[cacheKey]?.resolved?.url?.let { primaryUrl ->
        RustBoxCacheManager.evictUrl(context.applicationContext, primaryUrl)
    }
}
