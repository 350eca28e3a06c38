/*
 * Reports the current playback position for an open playback session and returns the server's
 * tally of credited watch time. It takes a session id and session token, which are the same kind
 * of values that StartPlaybackSessionCall reads from the start reply. invoke posts a JSON body
 * with bearer authorization through RustBoxApiClient.cloudClient and parses the reply into a
 * PlaybackHeartbeatResult. It returns null when an input is missing, the status is not successful,
 * the body is absent, or anything throws.
 */
package com.example.data.api

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class SendPlaybackHeartbeatCall(
    private val token: String?,
    private val sessionId: String,
    private val sessionToken: String,
    private val playbackPositionSec: Double,
    private val sequence: Int
) {
    suspend operator fun invoke(): RustBoxApiClient.PlaybackHeartbeatResult? {
        // All three credentials must be non-blank, and a null token also counts as missing.
        if (token.isNullOrBlank() || sessionId.isBlank() || sessionToken.isBlank()) return null
        return try {
            val payload = JSONObject().apply {
                put("session_id", sessionId)
                put("session_token", sessionToken)
                put("playback_position", playbackPositionSec)
                // The sequence is sent exactly as given and is never incremented here, so the
                // caller has to keep it in order across heartbeats.
                put("sequence", sequence)
            }
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/playback/session/heartbeat")
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer $token")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .build()

            // execute() is synchronous and blocks the calling thread, because this suspend
            // function does not change dispatcher. use closes the response on every path.
            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                val resBody = if (response.isSuccessful) response.body?.string() else null
                // A non-2xx status or an absent body leaves resBody null, and let then makes the
                // whole call return null.
                resBody?.let {
                    val obj = JSONObject(it)
                    // Missing numbers default to 0.0, missing flags default to false, and a
                    // missing session_id becomes an empty string.
                    RustBoxApiClient.PlaybackHeartbeatResult(
                        sessionId = obj.optString("session_id"),
                        creditedSeconds = obj.optDouble("credited_seconds", 0.0),
                        sessionAccumulatedSeconds = obj.optDouble("session_accumulated_seconds", 0.0),
                        userTotalVerifiedSeconds = obj.optDouble("user_total_verified_seconds", 0.0),
                        milestone10mReached = obj.optBoolean("milestone_10m_reached", false),
                        attributionVerified = obj.optBoolean("attribution_verified", false),
                        rewardIssued = obj.optBoolean("reward_issued", false)
                    )
                }
            }
        } catch (e: Exception) {
            // Failures are logged as warnings and turned into null instead of being rethrown.
            Log.w("RustBoxApiClient", "sendPlaybackHeartbeat error: ${e.message}")
            null
        }
    }
}
