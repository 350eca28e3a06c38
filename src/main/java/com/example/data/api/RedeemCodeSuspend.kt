/*
 * Redeems a code by POSTing it to the worker's /api/v1/redeem endpoint and turns the reply into a
 * RedeemResult. Success needs both a 2xx status and a body whose "status" is "success". Missing
 * success fields fall back to defaults. Failures are returned as RedeemResult values: either from
 * the body's error text or from a caught exception's message.
 */
package com.example.data.api

import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class RedeemCodeSuspend(
    private val token: String?,
    private val code: String
) {
    suspend operator fun invoke(): RustBoxApiClient.RedeemResult {
        // Without a token, no request is sent and a fixed failure result is returned.
        if (token.isNullOrBlank()) {
            return RustBoxApiClient.RedeemResult(false, "Authentication required to redeem codes")
        }
        try {
            val json = JSONObject().apply {
                // The code is normalized first, so " ab-12 " is sent as "AB-12".
                put("code", code.trim().uppercase())
            }
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val body = json.toString().toRequestBody(mediaType)
            val request = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/redeem")
                .post(body)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer $token")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .build()
            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string() ?: ""
                // An empty or unparsable body becomes an empty object, so optString("status")
                // yields "" and even a 2xx reply is treated as a failure.
                val respJson = try { JSONObject(bodyStr) } catch (_: Exception) { JSONObject() }
                if (response.isSuccessful && respJson.optString("status") == "success") {
                    val message = respJson.optString("message", "Code redeemed successfully!")
                    val tier = respJson.optString("tier", "RUSTBOX_PRO")
                    val durationDays = respJson.optInt("duration_days", 30)
                    // Defaults apply when fields are absent: tier RUSTBOX_PRO, 30 days, and
                    // expires_at 0.
                    val expiresAt = respJson.optLong("expires_at", 0L)
                    return RustBoxApiClient.RedeemResult(true, message, tier, durationDays, expiresAt)
                } else {
                    // The reply's "error" field is preferred, then "message", then the fixed
                    // fallback text.
                    val errorMessage = respJson.optString("error", respJson.optString("message", "Failed to redeem code"))
                    return RustBoxApiClient.RedeemResult(false, errorMessage)
                }
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "redeemCode error: ${e.message}")
            // An exception without a message falls back to a generic network-error text.
            return RustBoxApiClient.RedeemResult(false, e.message ?: "Network error during redemption")
        }
    }
}
