/*
 * Requests the user's download entitlement from the worker endpoint with a bearer token, using
 * cloudClient rather than executeGet. A successful non-blank body becomes a CloudEntitlement whose
 * absent fields default to tier FREE, 480p and three downloads; any other outcome returns null.
 * Failed responses can also trigger side effects: a 401 reports an expired token to
 * CloudSyncManager, and a 403 whose body contains "BLOCKED" notifies that access is blocked.
 */
package com.example.data.api

import android.util.Log

import com.example.data.CloudSyncManager

import okhttp3.Request

import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchMyEntitlementRequest(token: String?): com.example.data.api.RustBoxApiClient.CloudEntitlement? {
    // A null or blank token returns null without any network call.
    if (token.isNullOrBlank()) return null
    return try {
        val request = Request.Builder()
            .url("${CLOUDFLARE_WORKER_URL}/api/v1/entitlements/me")
            .get()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()

        // The call is synchronous, and use closes the response after the body is read.
        cloudClient.newCall(request).execute().use { response ->
            val bodyStr = response.body?.string() ?: ""
            if (response.isSuccessful && bodyStr.isNotBlank()) {
                val obj = JSONObject(bodyStr)
                // The entitlement may be nested under "entitlement" or "data", or sit at the top level.
                val data = obj.optJSONObject("entitlement") ?: obj.optJSONObject("data") ?: obj
                com.example.data.api.RustBoxApiClient.CloudEntitlement(
                    tier = data.optString("tier", "FREE"),
                    maxQuality = data.optString("max_quality", "480p"),
                    downloadAllowance = data.optInt("download_allowance", 3),
                    downloadsUsed = data.optInt("downloads_used", 0),
                    downloadsRemaining = data.optInt("downloads_remaining", 3),
                    isUnlimited = data.optBoolean("is_unlimited_downloads", false)
                )
            } else {
                if (response.code == 401) {
                    CloudSyncManager.handleTokenExpired()
                } else if (response.code == 403 && bodyStr.contains("BLOCKED")) {
                    val reqObj = try { JSONObject(bodyStr) } catch(e: Exception) { null }
                    // The default message applies only when the body fails to parse; a parsed body
                    // without "error" gives an empty string.
                    val errMsg = reqObj?.optString("error") ?: "Your RustBox account access has been restricted by an administrator."
                    // reference_id is preferred, falling back to user_id, then to an empty string
                    // when the body is not JSON.
                    val userIdParam = reqObj?.optString("reference_id", reqObj.optString("user_id", "")) ?: ""
                    notifyAccessBlocked(errMsg, userIdParam)
                }
                null
            }
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "fetchMyEntitlement error: ${e.message}")
        null
    }
}
