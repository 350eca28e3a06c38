/*
 * Opens a playback session for one piece of content. It posts the content id and media type with
 * bearer authorization through RustBoxApiClient.cloudClient. The reply supplies the session id,
 * the session token and the heartbeat interval that heartbeat calls need. A missing input, a
 * non-successful status, an absent body or any exception yields null.
 */
package com.example.data.api

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class StartPlaybackSessionCall(
    private val token: String?,
    private val contentId: String,
    private val mediaType: String
) {
    suspend operator fun invoke(): RustBoxApiClient.PlaybackSessionStartResult? {
        // mediaType is not checked for blankness, unlike token and contentId.
        if (token.isNullOrBlank() || contentId.isBlank()) return null
        return try {
            val payload = JSONObject().apply {
                put("content_id", contentId)
                put("media_type", mediaType)
            }
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/playback/session/start")
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer $token")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .build()

            // This is a blocking execute inside a suspend function, and use closes the response
            // afterwards.
            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                val resBody = if (response.isSuccessful) response.body?.string() else null
                resBody?.let {
                    val obj = JSONObject(it)
                    // Missing strings become empty, a missing interval defaults to 30 seconds, and
                    // a missing started_at falls back to the device clock in epoch seconds, for
                    // example 12_345_678 ms / 1000 = 12_345.
                    RustBoxApiClient.PlaybackSessionStartResult(
                        sessionId = obj.optString("session_id"),
                        sessionToken = obj.optString("session_token"),
                        heartbeatIntervalSeconds = obj.optInt("heartbeat_interval_seconds", 30),
                        startedAt = obj.optLong("started_at", System.currentTimeMillis() / 1000L)
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure, including malformed JSON, is logged and returned as null.
            Log.w("RustBoxApiClient", "startPlaybackSession error: ${e.message}")
            null
        }
    }
}
