/*
 * Uploads the local watchlist to the cloud worker's watchlist sync endpoint and returns the
 * server's watchlist parsed back into entries. It follows the same request shape, auth choice and
 * 401 handling as the history sync. Null covers a 401, a non-2xx code, a missing body or array,
 * malformed JSON, and any exception. An empty list means the server sent an empty array.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.WatchlistEntry
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun syncCloudWatchlistRequest(
    entries: List<WatchlistEntry>,
    token: String?,
    userId: String
): List<WatchlistEntry>? {
    return try {
        val jsonArray = JSONArray()
        for (e in entries) {
            val obj = JSONObject().apply {
                put("mediaId", e.mediaId)
                put("title", e.title)
                put("posterUrl", e.posterUrl)
                // rating, year and type are sent as stored. The parser below accepts either "year"
                // or "release_year" when reading them back.
                put("rating", e.rating)
                put("year", e.year)
                put("type", e.type)
            }
            jsonArray.put(obj)
        }
        
        val payload = JSONObject().apply {
            put("user_id", userId)
            put("entries", jsonArray)
            put("client_timestamp", System.currentTimeMillis())
        }
        
        val jsonMedia = "application/json; charset=utf-8".toMediaType()
        val body = payload.toString().toRequestBody(jsonMedia)
        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/users/me/watchlist/sync")
            .post(body)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
        // Without a token the user is identified by the x-user-id header
        if (!token.isNullOrBlank()) {
            request.header("Authorization", "Bearer $token")
        } else {
            request.header("x-user-id", userId)
        }
            
        // A 401 runs CloudSyncManager.handleTokenExpired and returns null before the success check
        // is reached.
        RustBoxApiClient.cloudClient.newCall(request.build()).execute().use { response ->
            if (response.code == 401) {
                CloudSyncManager.handleTokenExpired()
                return@use null
            }
            
            if (response.isSuccessful) {
                val resString = response.body?.string() ?: return@use null
                val jsonResponse = JSONObject(resString)
                // The "watchlist" key is tried first and "entries" second. If there is no array
                // under either key the result is null.
                var watchlistArray = jsonResponse.optJSONArray("watchlist")
                if (watchlistArray == null) {
                    watchlistArray = jsonResponse.optJSONArray("entries")
                }
                if (watchlistArray == null) return@use null
                val resultList = mutableListOf<WatchlistEntry>()
                for (i in 0 until watchlistArray.length()) {
                    val obj = watchlistArray.getJSONObject(i)
                    // The year is read from "release_year" only when "year" is absent entirely. An
                    // object whose year is non-numeric gets 0, because has("year") is true and
                    // optInt falls back to 0 without looking at release_year.
                    resultList.add(
                        WatchlistEntry(
                            mediaId = obj.optString("mediaId"),
                            title = obj.optString("title"),
                            posterUrl = obj.optString("posterUrl"),
                            rating = obj.optDouble("rating", 0.0),
                            year = if (obj.has("year")) obj.optInt("year", 0) else obj.optInt("release_year", 0),
                            type = obj.optString("type", "MOVIE")
                        )
                    )
                }
                resultList
            } else {
                null
            }
        }
    } catch (e: Exception) {
        // JSON parse errors and network errors both end here, so the caller gets null with only
        // the exception message logged.
        Log.w("RustBoxApiClient", "syncCloudWatchlist failed: ${e.message}")
        null
    }
}
