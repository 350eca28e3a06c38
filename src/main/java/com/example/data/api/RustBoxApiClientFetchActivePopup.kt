/*
 * Fetches the active popup for a device from the worker endpoint and maps its "popup" JSON object
 * into a PopupData. A non-success status, a missing body, a missing "popup" object or any thrown
 * exception all return null, so the caller sees the same result as when no popup is active.
 */
package com.example.data.api

import android.util.Log
import okhttp3.Request
import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchActivePopupRequest(deviceId: String): RustBoxApiClient.PopupData? =
    try {
        // The device_id query parameter is added only when deviceId is not blank.
        val url = if (deviceId.isNotBlank()) {
            "${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/popups/active?device_id=$deviceId"
        } else {
            "${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/popups/active"
        }
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()
        // execute() blocks the calling thread, and use closes the response on every path,
        // including the early null returns.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use null
            val body = response.body ?: return@use null
            val json = JSONObject(body.string())
            val popup = json.optJSONObject("popup") ?: return@use null
            // Absent fields fall back to defaults, so a popup holding only an id gets action
            // "DISMISS", buttons "OK" and "Close", and priority 0.
            RustBoxApiClient.PopupData(
                id = popup.optString("id", ""),
                title = popup.optString("title", ""),
                message = popup.optString("message", ""),
                imageUrl = popup.optString("image_url", ""),
                actionType = popup.optString("action_type", "DISMISS"),
                actionTarget = popup.optString("action_target", ""),
                buttonText = popup.optString("button_text", "OK"),
                cancelText = popup.optString("cancel_text", "Close"),
                priority = popup.optInt("priority", 0)
            )
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "fetchActivePopup error: ${e.message}")
        null
    }
