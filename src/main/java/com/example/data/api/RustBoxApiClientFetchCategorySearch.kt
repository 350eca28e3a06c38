/*
 * Runs a paged search against the backend and turns the reply into media items. It returns an
 * empty list for a blank query, a reply that is not a JSON object, a reply with no usable array,
 * or any exception.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import java.net.URLEncoder
import org.json.JSONObject

internal suspend fun fetchCategorySearch(query: String, tab: String, page: Int, limit: Int): List<MediaItem> {
    if (query.isBlank()) return emptyList()
    return try {
        val encoded = URLEncoder.encode(query.trim(), "UTF-8")
        val json = RustBoxApiClient.executeGet("/api/search?q=$encoded&tab=$tab&page=$page&limit=$limit")
        val body = json?.trim() ?: return emptyList()
        if (!body.startsWith("{")) return emptyList()

        val obj = JSONObject(body)
        // Keys are tried in order, so a reply carrying both top10 and items is read from top10
        // only.
        val targetArr = obj.optJSONArray("top10")
            ?: obj.optJSONArray("items")
            ?: obj.optJSONArray("results")
            ?: return emptyList()

        RustBoxApiClient.parseMediaList(targetArr)
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchCategorySearch error: ${e.message}")
        emptyList()
    }
}
