/*
 * Retrieves announcements for a device from the worker endpoint and turns each object in the
 * "announcements" array into an AnnouncementItem. Non-success responses, a missing body or array,
 * and thrown exceptions all give an empty list, so failure looks the same as having no
 * announcements.
 */
package com.example.data.api

import android.util.Log
import okhttp3.Request
import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchAnnouncements(deviceId: String): List<RustBoxApiClient.AnnouncementItem> =
    try {
        // device_id is appended only for a non-blank id.
        val url = if (deviceId.isNotBlank()) {
            "${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/announcements?device_id=$deviceId"
        } else {
            "${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/announcements"
        }
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()
        // use closes the response on each return path inside the block.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return@use emptyList<RustBoxApiClient.AnnouncementItem>()
            val body = response.body ?: return@use emptyList()
            val json = JSONObject(body.string())
            val arr = json.optJSONArray("announcements") ?: return@use emptyList()
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                // Missing fields default to type "INFO", createdAt 0 and empty strings.
                RustBoxApiClient.AnnouncementItem(
                    id = obj.optString("id", ""),
                    title = obj.optString("title", ""),
                    content = obj.optString("content", ""),
                    type = obj.optString("type", "INFO"),
                    createdAt = obj.optLong("created_at", 0L),
                    imageUrl = obj.optString("image_url", ""),
                    actionText = obj.optString("action_text", ""),
                    actionTarget = obj.optString("action_target", "")
                )
            }
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "fetchAnnouncements error: ${e.message}")
        emptyList()
    }
