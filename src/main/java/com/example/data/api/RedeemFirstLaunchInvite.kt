/*
 * Redeems a first-launch invite code with the cloud service and turns the reply into a
 * RedeemResult without throwing to the caller. The blocking OkHttp call runs on the IO dispatcher.
 * The optional token and device hash go into both the body and the headers, but only when they are
 * non-blank. HTTP, JSON and network failures all end in a result with success false and a message.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun redeemFirstLaunchInvite(
    token: String?,
    deviceId: String?,
    code: String
): RustBoxApiClient.RedeemResult {
    return withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                // The code is normalised before sending, so " abc12 " is sent as "ABC12".
                put("code", code.trim().uppercase())
                if (!token.isNullOrBlank()) put("user_id", token)
                if (!deviceId.isNullOrBlank()) put("device_id_hash", deviceId)
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = bodyJson.toString().toRequestBody(mediaType)

            val requestBuilder = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/redeem/first-launch")
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")

            if (!token.isNullOrBlank()) {
                requestBuilder.header("Authorization", "Bearer $token")
            }
            if (!deviceId.isNullOrBlank()) {
                requestBuilder.header("x-device-id-hash", deviceId)
            }

            val request = requestBuilder.build()
            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                val responseBody = response.body?.string() ?: ""
                // A body that is not valid JSON becomes an empty object, so the checks below fall
                // through to the failure branch with the default message instead of throwing.
                val resJson = try {
                    JSONObject(responseBody)
                } catch (e: Exception) {
                    JSONObject()
                }

                // Both a 2xx status and a body flag are needed. The server may signal success with
                // status "success" or with success true, and a 200 reply carrying neither still
                // counts as a failure.
                if (response.isSuccessful && (resJson.optString("status") == "success" || resJson.optBoolean("success", false))) {
                    RustBoxApiClient.RedeemResult(
                        success = true,
                        message = resJson.optString("message", "Invite code redeemed successfully!"),
                        tier = resJson.optString("tier", "RUSTBOX_PRO"),
                        durationDays = resJson.optInt("duration_days", 30),
                        expiresAt = resJson.optLong("expires_at", 0L)
                    )
                } else {
                    // The message comes from the error field if present, then from message, then
                    // from a fixed fallback.
                    RustBoxApiClient.RedeemResult(
                        success = false,
                        message = resJson.optString("error", resJson.optString("message", "Failed to redeem code"))
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception, including connection failures, is logged and reported as an
            // unsuccessful result rather than rethrown.
            Log.w("RustBoxApiClient", "redeemFirstLaunchInvite error: ${e.message}")
            RustBoxApiClient.RedeemResult(
                success = false,
                message = e.message ?: "Network error during invite redemption"
            )
        }
    }
}
