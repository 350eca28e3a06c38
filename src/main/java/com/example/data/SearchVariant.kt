/*
 * Runs one unified API search for query variant v with the given page and filter strings; any
 * exception is logged and turned into an empty list.
 */
package com.example.data

import android.util.Log
import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

suspend fun searchVariant(v: String, page: Int, pageSize: Int, filterGenreStr: String, filterCountryStr: String, filterYearStr: String, filterSortStr: String, filterTypeStr: String): List<MediaItem> {
    return try {
        RustBoxApiClient.searchUnified(v, page, pageSize, filterGenreStr, filterCountryStr, filterYearStr, filterSortStr, filterTypeStr)
    } catch (e: Exception) {
        Log.w("RustBoxSearchEngine", "Search failed for variant '$v': ${e.message}")
        emptyList()
    }
}
