/*
 * Asks the cloud service for a new session token using the user id and device secret, and sends
 * the current token as a bearer credential when one is available. The call runs on the IO
 * dispatcher and returns the new token string. It returns null on a non-2xx status, an empty body,
 * unparseable JSON, a reply without a token field or a network exception.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun refreshCloudToken(
    currentToken: String?,
    userId: String,
    deviceSecret: String
): String? {
    return withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("user_id", userId)
                put("device_secret", deviceSecret)
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = bodyJson.toString().toRequestBody(mediaType)

            val requestBuilder = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/device/refresh")
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")

            if (!currentToken.isNullOrBlank()) {
                requestBuilder.header("Authorization", "Bearer $currentToken")
            }

            val request = requestBuilder.build()
            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Log.w("RustBoxApiClient", "refreshCloudToken failed with code: ${response.code}")
                    // Returning null from inside the use block still closes the response.
                    return@use null
                }

                val responseBody = response.body?.string() ?: return@use null
                // Here a malformed body throws, and the outer catch turns that into null.
                val resJson = JSONObject(responseBody)
                // Passing null as the fallback makes a missing token field give null rather than
                // an empty string.
                resJson.optString("token", null)
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "refreshCloudToken exception: ${e.message}")
            null
        }
    }
}
