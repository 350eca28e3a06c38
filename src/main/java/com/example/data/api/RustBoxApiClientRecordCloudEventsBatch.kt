/*
 * Posts event objects as one JSON batch to the worker and returns whether the server accepted
 * them. The events are filtered first and then wrapped, together with the user id, in a single
 * request body. A 401 reply triggers CloudSyncManager's token-expiry handling, and any thrown
 * exception is logged and turned into false.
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

/**
 * Batch events to the Cloudflare worker.
 * Only referral_claim and pro_upgrade events are sent; if none are present,
 * nothing is sent and the call reports success.
 */
internal suspend fun RustBoxApiClient.recordCloudEventsBatch(events: List<JSONObject>, token: String? = null, userId: String? = null): Boolean = withContext(Dispatchers.IO) {
    // Filter to only allowed events (defense in depth)
    val allowedEvents = events.filter {
        // optString gives a default rather than throwing, so an event with no event_type falls
        // through to the filter and is dropped.
        val eventType = it.optString("event_type")
        eventType == "referral_claim" || eventType == "pro_upgrade"
    }
    if (allowedEvents.isEmpty()) return@withContext true

    return@withContext try {
        val json = JSONObject().apply {
            put("user_id", userId)
            val arr = JSONArray()
            allowedEvents.forEach { arr.put(it) }
            put("events", arr)
        }
        val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val builder = Request.Builder()
            .url("$CLOUDFLARE_WORKER_URL/api/v1/events/batch")
            .post(requestBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
        // The Authorization header is added only when the token has non-blank text; otherwise the
        // batch goes out without it.
        if (!token.isNullOrBlank()) builder.header("Authorization", "Bearer $token")

        cloudClient.newCall(builder.build()).execute().use { response ->
            if (response.code == 401) {
                CloudSyncManager.handleTokenExpired()
                return@withContext false
            }
            // Any other status yields true only for a 2xx code.
            response.isSuccessful
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "recordCloudEventsBatch failed: ${e.message}")
        false
    }
}
