/*
 * Loads one page of anime titles, accepting either a bare JSON array or an object holding a
 * "results" or "items" array. When that yields an empty list, it falls back to fetchTitles with
 * kind "anime".
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchAnimeTitles(
    page: Int,
    limit: Int
): List<MediaItem> {
    return try {
        val list = executeGet("/api/anime?page=$page&limit=$limit&family_mode=on")?.let { body ->
            val trimmed = body.trim()
            // "results" wins over "items", and a body starting with neither bracket reaches
            // parseMediaList as null.
            val arr = when {
                trimmed.startsWith("[") -> JSONArray(trimmed)
                trimmed.startsWith("{") -> {
                    val obj = JSONObject(trimmed)
                    obj.optJSONArray("results") ?: obj.optJSONArray("items")
                }
                else -> null
            }
            parseMediaList(arr)
        } ?: emptyList()
        // Fall back to the generic titles endpoint when the anime endpoint yields nothing
        list.ifEmpty {
            fetchTitles(kind = "anime", page = page, limit = limit)
        }
    } catch (e: Exception) {
        // Exceptions thrown by the fallback fetchTitles call also land here and become an empty
        // list.
        Log.e("RustBoxApiClient", "fetchAnimeTitles error: ${e.message}", e)
        emptyList()
    }
}
