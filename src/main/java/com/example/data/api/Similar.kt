/*
 * Fetches similar titles for a title id with paging and hands item parsing to parseMediaList. The
 * body may be either a bare JSON array or an object holding results or items; any error is logged
 * and yields an empty list.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun similar(titleId: String, limit: Int, page: Int): List<MediaItem> {
    return try {
        val raw = RustBoxApiClient.executeGet("/api/title/$titleId/similar?limit=$limit&page=$page") ?: return emptyList()
        val trimmed = raw.trim()
        if (trimmed.startsWith("[")) {
            return RustBoxApiClient.parseMediaList(JSONArray(trimmed))
        }

        val root = JSONObject(trimmed)
        val arr = root.optJSONArray("results")
            ?: root.optJSONArray("items")

        RustBoxApiClient.parseMediaList(arr)
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchSimilar error: ${e.message}", e)
        emptyList()
    }
}
