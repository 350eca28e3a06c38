/*
 * Reports a referral click token for the signed-in user by POSTing it as JSON and returns true
 * only on a 2xx status. A null or blank bearer token, or a blank click token, returns false
 * without any network call. Exceptions also give false, so callers cannot tell a rejected claim
 * from a network failure.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun claimReferralClickWork(token: String?, clickToken: String): Boolean = withContext(Dispatchers.IO) {
        // This check lets the Authorization header below always interpolate a non-blank token.
        if (token.isNullOrBlank() || clickToken.isBlank()) return@withContext false
        try {
            val baseUrl = RustBoxApiClient.CLOUDFLARE_WORKER_URL
            val url = "$baseUrl/api/v1/referrals/claim-click"

            val jsonBody = JSONObject().apply {
                // The click token is trimmed before sending, so " abc " is posted as "abc".
                put("click_token", clickToken.trim())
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
            // use closes the response. The body is never read, so the result depends on the status
            // code alone.
            response.use {
                it.isSuccessful
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "claimReferralClick error: ${e.message}")
            false
        }
    }
