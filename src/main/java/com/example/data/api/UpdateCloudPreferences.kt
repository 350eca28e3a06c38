/*
 * Sends the user's cloud preferences as a JSON body in an authenticated PUT, running on the IO
 * dispatcher. The result is true only for a successful HTTP response. A 401 response triggers
 * token-expiry handling and returns false, and any thrown exception is logged and also yields
 * false.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

suspend fun updateCloudPreferences(
    token: String?,
    preferences: RustBoxApiClient.CloudUserPreferences
): Boolean = withContext(Dispatchers.IO) {
    // A null or blank token returns false before any request is built.
    if (token.isNullOrBlank()) return@withContext false

    try {
        val json = JSONObject().apply {
            // Each list becomes a JSON array in its original order; an empty list becomes an empty
            // array.
            put("preferred_languages", JSONArray().apply { preferences.preferredLanguages.forEach { put(it) } })
            put("preferred_genres", JSONArray().apply { preferences.preferredGenres.forEach { put(it) } })
            put("preferred_types", JSONArray().apply { preferences.preferredTypes.forEach { put(it) } })
            put("family_mode", preferences.familyMode)
        }

        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/users/me/preferences")
            .put(body)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()

        // The blocking execute is acceptable on the IO dispatcher, and use closes the response on
        // every return path.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            if (response.code == 401) {
                // An expired or invalid token is reported to CloudSyncManager before returning
                // false, so callers need not handle 401 themselves.
                CloudSyncManager.handleTokenExpired()
                return@withContext false
            }
            return@withContext response.isSuccessful
        }
    } catch (e: Exception) {
        // Network and serialization failures both land here, and only the message is logged.
        Log.w("RustBoxApiClient", "updateCloudPreferences failed: ${e.message}")
        return@withContext false
    }
}
