/*
 * Reports a finished download to the worker and turns the reply into a DownloadAuthResult holding
 * the user's tier and quota figures. The media id, title and quality are sent as a JSON body with
 * a bearer token. A successful reply is parsed with fallbacks for each missing field. No token, a
 * non-2xx status or any exception yields null.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Record a download completion with the metadata required by the backend.
 * Returns null without a token, on a failed response or on error.
 */
internal suspend fun RustBoxApiClient.recordDownloadCompletionRequest(
    token: String?,
    mediaId: String,
    title: String,
    quality: String
): RustBoxApiClient.DownloadAuthResult? = withContext(Dispatchers.IO) {
    // Returning early here means a request is never sent without a bearer token.
    if (token.isNullOrBlank()) return@withContext null
    try {
        val payload = JSONObject().apply {
            put("media_id", mediaId)
            put("title", title)
            put("quality", quality)
        }
        val requestBody = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url("$CLOUDFLARE_WORKER_URL/api/v1/downloads/complete")
            .post(requestBody)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()
        cloudClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            val respBody = response.body?.string().orEmpty()
            // An empty 2xx body still produces a result, built entirely from the defaults below.
            val obj = if (respBody.isNotBlank()) JSONObject(respBody) else JSONObject()
            // allowed is always true on this path. dailyLimit falls back to download_allowance and
            // then to 3, and downloadsRemaining falls back to remaining and then to 3. For
            // example, the body {"remaining":1} gives tier FREE, dailyLimit 3, downloadsUsed 0 and
            // downloadsRemaining 1.
            return@withContext RustBoxApiClient.DownloadAuthResult(
                allowed = true,
                tier = obj.optString("tier", "FREE"),
                dailyLimit = obj.optInt("daily_limit", obj.optInt("download_allowance", 3)),
                downloadsUsed = obj.optInt("downloads_used", 0),
                downloadsRemaining = obj.optInt("downloads_remaining", obj.optInt("remaining", 3)),
                resetAt = obj.optLong("reset_at", 0L),
                message = obj.optString("message", "")
            )
        }
    } catch (e: Exception) {
        // JSON parse failures on a malformed body also end up here, so the caller sees null.
        Log.w("RustBoxApiClient", "recordDownloadCompletion error: ${e.message}")
        null
    }
}
