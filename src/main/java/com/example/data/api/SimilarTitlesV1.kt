/*
 * Tries the v1 similar endpoint first and returns its parsed titles only when at least one is
 * found. Otherwise, including after an error or a null response, it falls back to fetchSimilar
 * with the same id and limit.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import org.json.JSONObject

internal suspend fun similarTitlesV1(contentId: String, limit: Int): List<MediaItem> {
    try {
        val raw = RustBoxApiClient.executeGet("/api/v1/titles/$contentId/similar?limit=$limit")
        if (raw != null) {
            val root = JSONObject(raw)
            val arr = root.optJSONArray("items") ?: root.optJSONArray("results")
            val parsed = RustBoxApiClient.parseMediaList(arr)
            if (parsed.isNotEmpty()) return parsed
        }
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchSimilarTitlesV1 error: ${e.message}", e)
    }
    // fallback to /api/title/{id}/similar
    return RustBoxApiClient.fetchSimilar(contentId, limit)
}
