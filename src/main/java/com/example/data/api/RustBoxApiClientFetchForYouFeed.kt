/*
 * Loads a user's recommended media list on the IO dispatcher. It first sends a worker request that
 * carries a bearer token when one is cached. It returns that result only if parsing yields at
 * least one item. A 401, an empty body, an empty list or any exception moves on to the executeGet
 * request. Both requests use the same encoded user id and query, and both hand their JSON array to
 * parseMediaList.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.model.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Fetches the personalized "For You" feed.
 *
 * Strategy:
 *   1. Try the Cloudflare Worker `/api/v1/feed/for-you` endpoint first.
 *   2. If that yields nothing, fall back to `executeGet` on `/api/v1/feed/for-you`.
 */
suspend fun RustBoxApiClient.fetchForYouFeed(
    userId: String,
    limit: Int
): List<MediaItem> = withContext(Dispatchers.IO) {
    // The id is trimmed and form-encoded for the query string, so "ab c " becomes "ab+c". If
    // encoding throws, the trimmed id is used unencoded.
    val encodedUserId = try {
        URLEncoder.encode(userId.trim(), "UTF-8")
    } catch (_: Exception) {
        userId.trim()
    }

    // --- Attempt 1: Cloudflare Worker endpoint ---
    try {
        val cloudRequest = Request.Builder()
            .url("$CLOUDFLARE_WORKER_URL/api/v1/feed/for-you?user_id=$encodedUserId&limit=$limit")
            .header("Accept", "application/json")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .apply {
                // Authorization is added only when the cached token is non-blank. Without one, the
                // request still goes out, just without the header.
                val token = CloudSyncManager.getCachedAuthToken()
                if (!token.isNullOrBlank()) header("Authorization", "Bearer $token")
            }
            .build()
        val cloudResponse = cloudClient.newCall(cloudRequest).execute()
        cloudResponse.use { cloudResp ->
            if (cloudResp.code == 401) {
                // A 401 notifies CloudSyncManager and then falls through to the second attempt
                // instead of returning.
                CloudSyncManager.handleTokenExpired()
            } else if (cloudResp.isSuccessful) {
                val body = cloudResp.body?.string()?.trim()
                if (!body.isNullOrBlank()) {
                    // The response object carries the list under "items" or "results"
                    val rootObj = JSONObject(body)
                    // "items" is checked before "results". A value under either key that is not an
                    // array reads as null.
                    val array = rootObj.optJSONArray("items")
                        ?: rootObj.optJSONArray("results")
                    val items = if (array != null && array.length() > 0) {
                        parseMediaList(array)
                    } else emptyList()
                    if (items.isNotEmpty()) {
                        Log.d("RustBoxApiClient", "fetchForYouFeed resolved via Cloudflare Worker (${items.size} items)")
                        return@withContext items
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Cloudflare Worker unavailable — fall through to the fallback request
    }

    // --- Attempt 2: fallback through executeGet ---
    try {
        val path = "/api/v1/feed/for-you?user_id=$encodedUserId&limit=$limit"
        // A null body from executeGet ends the call with an empty list.
        val body = executeGet(path) ?: return@withContext emptyList()
        val trimmed = body.trim()
        // The body may be a bare array or an object wrapping one. Any other shape, or an object
        // with neither key, passes null to parseMediaList.
        val resultsArray = when {
            trimmed.startsWith("[") -> JSONArray(trimmed)
            trimmed.startsWith("{") -> {
                val rootObj = JSONObject(trimmed)
                rootObj.optJSONArray("items") ?: rootObj.optJSONArray("results")
            }
            else -> null
        }
        parseMediaList(resultsArray)
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchForYouFeed fallback error for $userId: ${e.message}", e)
        emptyList()
    }
}
