/*
 * Loads one page of Hindi titles, first from a dedicated endpoint. When that gives a null body or
 * no parsed items, it calls fetchTitles with category "bollywood" instead. Any exception on either
 * path is logged and yields an empty list.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun RustBoxApiClient.fetchHindiTitles(
    page: Int,
    limit: Int
): List<MediaItem> = withContext(Dispatchers.IO) {
    try {
        // Try the Hindi endpoint first
        val responseBody = executeGet("/api/hindi?page=$page&limit=$limit&family_mode=on")
        if (responseBody != null) {
            val trimmed = responseBody.trim()
            val resultsArray = when {
                trimmed.startsWith("[") -> JSONArray(trimmed)
                trimmed.startsWith("{") -> {
                    val rootObj = JSONObject(trimmed)
                    // Unlike the For You feed, "results" is checked here before "items".
                    rootObj.optJSONArray("results") ?: rootObj.optJSONArray("items")
                }
                else -> null
            }
            val items = parseMediaList(resultsArray)
            // An empty parse is treated like a failed request and falls through to fetchTitles.
            if (items.isNotEmpty()) return@withContext items
        }
        // Fallback: use fetchTitles with bollywood industry filter
        fetchTitles(category = "bollywood", page = page, limit = limit)
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchHindiTitles error: ${e.message}", e)
        emptyList()
    }
}
