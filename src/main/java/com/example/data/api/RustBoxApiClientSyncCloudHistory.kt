/*
 * Uploads the local watch history to the cloud worker's history sync endpoint and returns the
 * history list the server sends back. Each entry becomes a JSON object. The array is wrapped with
 * the user id and the device time, then sent with either a bearer token or an x-user-id header.
 * Null means there was no usable result: a 401 (after CloudSyncManager.handleTokenExpired runs), a
 * non-2xx code, a missing body or array, malformed JSON, or any exception. An empty list means the
 * server returned an empty array.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.WatchHistoryEntry
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun syncCloudHistoryRequest(
    entries: List<WatchHistoryEntry>,
    token: String?,
    userId: String
): List<WatchHistoryEntry>? {
    return try {
        // Fields are written under camelCase keys, and the response parser below reads the same
        // keys back.
        val jsonArray = JSONArray()
        for (e in entries) {
            val obj = JSONObject().apply {
                put("mediaId", e.mediaId)
                put("title", e.title)
                put("posterUrl", e.posterUrl)
                put("timestamp", e.timestamp)
                put("progressSeconds", e.progressSeconds)
                put("durationSeconds", e.durationSeconds)
                put("mediaType", e.mediaType)
                put("seasonNumber", e.seasonNumber)
                put("episodeNumber", e.episodeNumber)
                put("episodeTitle", e.episodeTitle)
                put("releaseYear", e.releaseYear)
            }
            jsonArray.put(obj)
        }
        
        val payload = JSONObject().apply {
            put("user_id", userId)
            put("entries", jsonArray)
            // Epoch milliseconds from the device clock at send time, not at the time the entries
            // were recorded.
            put("client_timestamp", System.currentTimeMillis())
        }
        
        val jsonMedia = "application/json; charset=utf-8".toMediaType()
        val body = payload.toString().toRequestBody(jsonMedia)
        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/users/me/history/sync")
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
            
        // The 401 check must come before isSuccessful so that an expired token triggers
        // CloudSyncManager.handleTokenExpired. Otherwise it would drop into the plain non-success
        // null branch.
        RustBoxApiClient.cloudClient.newCall(request.build()).execute().use { response ->
            if (response.code == 401) {
                CloudSyncManager.handleTokenExpired()
                return@use null
            }
            
            if (response.isSuccessful) {
                // The body can be read only once. A body that is empty or not JSON makes the
                // JSONObject constructor throw, and the catch below turns that into null.
                val resString = response.body?.string() ?: return@use null
                val jsonResponse = JSONObject(resString)
                // The "history" key is tried first and "entries" second. If neither holds an array
                // the result is null, not an empty list.
                var historyArray = jsonResponse.optJSONArray("history")
                if (historyArray == null) {
                    historyArray = jsonResponse.optJSONArray("entries")
                }
                if (historyArray == null) return@use null
                val resultList = mutableListOf<WatchHistoryEntry>()
                for (i in 0 until historyArray.length()) {
                    // getJSONObject throws on any element that is not an object, so one bad
                    // element discards the whole result.
                    val obj = historyArray.getJSONObject(i)
                    // Missing fields get defaults. The strings become "", timestamp becomes 0,
                    // progress and duration become 0.0 narrowed to Float, mediaType becomes
                    // "MOVIE", and the numbers become 0. For example, {"mediaId":"m1"} gives
                    // progressSeconds 0f and mediaType "MOVIE".
                    resultList.add(
                        WatchHistoryEntry(
                            mediaId = obj.optString("mediaId"),
                            title = obj.optString("title"),
                            posterUrl = obj.optString("posterUrl"),
                            timestamp = obj.optLong("timestamp"),
                            progressSeconds = obj.optDouble("progressSeconds", 0.0).toFloat(),
                            durationSeconds = obj.optDouble("durationSeconds", 0.0).toFloat(),
                            mediaType = obj.optString("mediaType", "MOVIE"),
                            seasonNumber = obj.optInt("seasonNumber", 0),
                            episodeNumber = obj.optInt("episodeNumber", 0),
                            episodeTitle = obj.optString("episodeTitle", ""),
                            releaseYear = obj.optInt("releaseYear", 0)
                        )
                    )
                }
                resultList
            } else {
                null
            }
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "syncCloudHistory failed: ${e.message}")
        null
    }
}
