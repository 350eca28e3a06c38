/*
 * Submits a referral code for the signed-in user and maps every outcome to a ReferralClaimResult,
 * so it returns a result instead of throwing. A missing token gives UNAUTHORIZED without a
 * request. A 2xx reply fills the success fields from the JSON, with defaults for absent keys. Any
 * other status uses the server's message and error, or falls back to HTTP_<code>. An exception is
 * reported as NETWORK_ERROR with the exception's message.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun claimReferralCodeWork(token: String?, referralCode: String): RustBoxApiClient.ReferralClaimResult = withContext(Dispatchers.IO) {
        // A null or blank token stops here, so the bearer header below is never sent empty.
        if (token.isNullOrBlank()) {
            return@withContext RustBoxApiClient.ReferralClaimResult(
                success = false,
                message = "Authentication required",
                errorCode = "UNAUTHORIZED"
            )
        }

        try {
            val baseUrl = RustBoxApiClient.CLOUDFLARE_WORKER_URL
            val url = "$baseUrl/api/v1/referrals/claim"

            val jsonBody = JSONObject().apply {
                // The code is trimmed and uppercased, so " abc12 " is sent as "ABC12".
                put("referral_code", referralCode.trim().uppercase())
            }.toString()

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toRequestBody(mediaType)

            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer $token")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .build()

            val response = RustBoxApiClient.cloudClient.newCall(request).execute()
            response.use {
                val responseBody = it.body?.string() ?: ""
                // A blank body becomes an empty object so the defaults below apply. A non-blank
                // body that is not JSON throws and ends up reported as NETWORK_ERROR.
                val json = if (responseBody.isNotBlank()) JSONObject(responseBody) else JSONObject()

                if (it.isSuccessful) {
                    RustBoxApiClient.ReferralClaimResult(
                        success = true,
                        message = json.optString("message", "Referral recorded as pending"),
                        attributionId = json.optString("attribution_id", null),
                        referrerUserId = json.optString("referrer_user_id", null),
                        status = json.optString("attribution_status", "PENDING")
                    )
                } else {
                    // For example, a 409 with an empty body gives the message "Referral claim
                    // failed (409)" and the error code "HTTP_409".
                    RustBoxApiClient.ReferralClaimResult(
                        success = false,
                        message = json.optString("message", "Referral claim failed (${it.code})"),
                        errorCode = json.optString("error", "HTTP_${it.code}")
                    )
                }
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "claimReferralCode exception: ${e.message}")
            // When the exception has no message, the text falls back to "Network error".
            RustBoxApiClient.ReferralClaimResult(
                success = false,
                message = e.message ?: "Network error",
                errorCode = "NETWORK_ERROR"
            )
        }
    }
