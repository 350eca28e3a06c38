/*
 * Fetches the user's referral code and conversion counts from the cloud worker endpoint on the IO
 * dispatcher, using a bearer token, and maps the JSON reply into a ReferralInfo. Every failure
 * path yields null rather than throwing.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Gets the user's referral code.
 * Returns null without a token, on an unsuccessful or empty response, or on error.
 */
suspend fun fetchMyReferralCode(token: String?): RustBoxApiClient.ReferralInfo? = withContext(Dispatchers.IO) {
    // A null or blank token returns null before any request is built, so no call goes out without
    // credentials.
    if (token.isNullOrBlank()) return@withContext null
    try {
        val url = "${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/referrals/my-code"
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()
        // use closes the response on every exit, including the early returns from inside the
        // block.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@withContext null
            val body = response.body?.string() ?: return@withContext null
            val json = JSONObject(body)
            // Missing fields fall back to defaults: empty strings for code and share URL, "ACTIVE"
            // for status and 0 for each count, so a body of {} still yields a ReferralInfo.
            RustBoxApiClient.ReferralInfo(
                referralCode = json.optString("referral_code", ""),
                shareUrl = json.optString("share_url", ""),
                codeStatus = json.optString("code_status", "ACTIVE"),
                totalReferred = json.optInt("total_referred", 0),
                successfulConversions = json.optInt("successful_conversions", 0),
                pendingConversions = json.optInt("pending_conversions", 0)
            )
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "fetchMyReferralCode error: ${e.message}")
        null
    }
}
