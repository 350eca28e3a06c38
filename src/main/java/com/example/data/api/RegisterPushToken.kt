/*
 * Registers a push notification token for this device with the cloud service and reports only
 * whether the server accepted it. The call runs on the IO dispatcher and returns true for any 2xx
 * status without reading the body. It returns false for any other status or any exception.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun registerPushToken(
    authToken: String?,
    token: String,
    deviceId: String,
    userId: String
): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("token", token)
                put("device_id", deviceId)
                // A blank user id is left out of the body, while the platform is always sent as
                // android.
                if (userId.isNotBlank()) put("user_id", userId)
                put("platform", "android")
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = bodyJson.toString().toRequestBody(mediaType)

            val requestBuilder = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/notifications/register-token")
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")

            // The bearer header is added only when an auth token is present, so the request is
            // sent unauthenticated otherwise.
            if (!authToken.isNullOrBlank()) {
                requestBuilder.header("Authorization", "Bearer $authToken")
            }

            val request = requestBuilder.build()
            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                response.isSuccessful
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "registerPushToken error: ${e.message}")
            false
        }
    }
}
