/*
 * Sends a request to end a playback session on the cloud worker, including the final playback
 * position, and returns whether it succeeded. The call is refused before any network work if there
 * is no bearer token or session id. Every failure, thrown exceptions included, becomes false.
 */
package com.example.data.api

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun stopPlaybackSessionRequest(
    token: String?,
    sessionId: String,
    sessionToken: String,
    finalPositionSec: Double
): Boolean {
    // Only the token and session id are checked here; sessionToken is sent as given, even if
    // blank.
    if (token.isNullOrBlank() || sessionId.isBlank()) return false
    return try {
        val json = JSONObject().apply {
            put("session_id", sessionId)
            put("session_token", sessionToken)
            put("final_position", finalPositionSec)
        }
        val jsonMedia = "application/json; charset=utf-8".toMediaType()
        val body = json.toString().toRequestBody(jsonMedia)

        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/playback/session/stop")
            .post(body)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()

        // execute() blocks until the response arrives, and use closes it afterwards. Any 2xx code
        // gives true and any other code gives false.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            response.isSuccessful
        }
    } catch (e: Exception) {
        // Callers see the same false for a network error as for a rejected request, so only this
        // log line tells the two apart.
        Log.w("RustBoxApiClient", "stopPlaybackSession error: ${e.message}")
        false
    }
}
