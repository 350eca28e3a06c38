/*
 * Passes a smart search and its precomputed cache key to
 * RustBoxSearchEngine.performSmartSearchInternal and returns that result as is.
 */
package com.example.data

import com.example.data.RustBoxSearchEngine.SearchExecutionResult

suspend fun smartSearchDeferred(rawQuery: String, tab: String, page: Int, pageSize: Int, cacheKey: String): SearchExecutionResult {
    return RustBoxSearchEngine.performSmartSearchInternal(rawQuery, tab, page, pageSize, cacheKey)
}
