/*
 * Requests cricket videos from the backend, optionally filtered by category, and turns each JSON
 * object in the "videos" array into a YoutubeCricketVideo, filling any missing field with a fixed
 * default. A null body, a missing or empty array, and any exception all end in an empty list, so
 * callers cannot tell "no videos" apart from a failed request.
 */
package com.example.data.api

import android.util.Log
import java.net.URLEncoder
import org.json.JSONObject

internal suspend fun fetchCricketVideos(category: String): List<YoutubeCricketVideo> {
    try {
        // A blank category or "All" sends no query, so the server gets an unfiltered request; any
        // other value is URL-encoded, so "T20 World" becomes "?category=T20+World".
        val query = if (category.isNotBlank() && category != "All") "?category=${URLEncoder.encode(category, "UTF-8")}" else ""
        val res = RustBoxApiClient.executeGet("/api/cricket/youtube/videos$query")
        if (res != null) {
            val json = JSONObject(res)
            val arr = json.optJSONArray("videos")
            // A missing or zero-length array falls through to the empty list rather than returning
            // an empty mutable list.
            if (arr != null && arr.length() > 0) {
                val list = mutableListOf<YoutubeCricketVideo>()
                for (i in 0 until arr.length()) {
                    val item = arr.optJSONObject(i)
                    // Entries that are not JSON objects are skipped, so the result can be shorter
                    // than the array.
                    if (item != null) {
                        list.add(
                            YoutubeCricketVideo(
                                id = item.optString("id", ""),
                                title = item.optString("title", ""),
                                description = item.optString("description", ""),
                                thumbnailUrl = item.optString("thumbnail_url", ""),
                                channelName = item.optString("channel_name", "Cricket Board"),
                                publishedAt = item.optString("published_at", "2026 • Cricket"),
                                durationSeconds = item.optInt("duration_seconds", 600),
                                primaryCategory = item.optString("primary_category", "Highlights"),
                                teams = item.optString("teams", ""),
                                tournament = item.optString("tournament", ""),
                                countryCode = item.optString("country_code", "")
                            )
                        )
                    }
                }
                return list
            }
        }
    } catch (e: Exception) {
        // Malformed JSON from the JSONObject constructor ends up here and is logged, not rethrown.
        Log.e("RustBoxApiClient", "fetchCricketVideos error: ${e.message}")
    }
    return emptyList()
}
