package com.example.data

import com.example.data.RustBoxSearchEngine.SearchExecutionResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.runSmartSearch(rawQuery: String, tab: String, page: Int, pageSize: Int): SearchExecutionResult {
    // pageSize is not in the key. Example: " Foo ", "Movies", page 2 gives "search_foo_movies_2".
    val cacheKey = "search_${rawQuery.lowercase().trim()}_${tab.lowercase().trim()}_$page"

    // 1. Search cache hit
    val cached = RustBoxCatalogCache.get(cacheKey)
    // An empty cached list counts as a miss and triggers a fresh search.
    if (cached != null && cached.isNotEmpty()) {
        return SearchExecutionResult(cached, null, rawQuery, false)
    }

    // 2. Request merging: if an identical search is still running, join it
    val existingDeferred = RustBoxSearchEngine.inFlightSearches[cacheKey]
    // Finished entries are not reused. A joiner also receives the same failure.
    if (existingDeferred != null && existingDeferred.isActive) {
        return existingDeferred.await()
    }

    // 3. Start a new search and track it while it is in flight
    val deferredJob = CoroutineScope(Dispatchers.IO).async {
        smartSearchDeferred(rawQuery, tab, page, pageSize, cacheKey)
    }

    RustBoxSearchEngine.inFlightSearches[cacheKey] = deferredJob

    return try {
        deferredJob.await()
    } finally {
        RustBoxSearchEngine.inFlightSearches.remove(cacheKey)
    }
}
