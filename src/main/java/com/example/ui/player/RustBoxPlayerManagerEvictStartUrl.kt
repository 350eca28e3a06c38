/*
 * Evicts one start URL from the cache, using the application context.
 */
package com.example.ui.player

import android.content.Context

internal suspend fun RustBoxPlayerManager.evictStartUrl(context: Context, startUrl: String) {
    RustBoxCacheManager.evictUrl(context.applicationContext, startUrl)
}
