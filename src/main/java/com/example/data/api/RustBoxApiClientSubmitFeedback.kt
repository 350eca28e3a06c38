/*
 * Posts a user feedback report about a media item to the main API base URL and returns whether the
 * server accepted it. The report adds device details and a fixed app version string to the fields
 * the caller passes in. Unlike the cloud-worker calls, it uses the plain client, sends no auth or
 * custom headers, and checks no inputs, so empty strings are sent as they are.
 */
package com.example.data.api

import android.os.Build
import android.util.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun submitFeedbackRequest(
    category: String,
    subject: String,
    description: String,
    mediaId: String,
    mediaTitle: String
): Boolean {
    return try {
        val json = JSONObject().apply {
            put("category", category)
            put("subject", subject)
            put("description", description)
            put("media_id", mediaId)
            put("media_title", mediaTitle)
            // The format is "<manufacturer> <model> (Android <release>)", read from the Build
            // constants at call time.
            put("device_info", "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})")
            put("app_version", "2.0")
        }
        val jsonMedia = "application/json; charset=utf-8".toMediaType()
        val body = json.toString().toRequestBody(jsonMedia)
        
        val request = Request.Builder()
            .url("${RustBoxApiClient.BASE_URL}/api/feedback")
            .post(body)
            .build()

        // The status code is logged before it is checked, so failed submissions still leave a
        // trace. Any 2xx code returns true.
        RustBoxApiClient.client.newCall(request).execute().use { response ->
            Log.i("RustBoxApiClient", "submitFeedback result: ${response.code}")
            response.isSuccessful
        }
    } catch (e: Exception) {
        // Network failures are reported as failure to the caller
        Log.w("RustBoxApiClient", "submitFeedback network exception: ${e.message}")
        false
    }
}
