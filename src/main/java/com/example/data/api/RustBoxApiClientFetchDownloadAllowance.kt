/*
 * Asks the backend for the signed-in user's daily download allowance with a bearer token and maps
 * the JSON into a DownloadAllowanceResult. A successful reply also clears a stored device-blocked
 * flag through DeviceUserManager. A 401 hands off to CloudSyncManager's token-expiry handling, and
 * a 403 whose body mentions a block goes to notifyAccessBlocked. Every failure path returns null,
 * so callers should treat null as "allowance unknown", not as zero downloads.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import com.example.data.DeviceUserManager
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchDownloadAllowance(token: String?): RustBoxApiClient.DownloadAllowanceResult? {
    // No token means no network call and a null result.
    if (token.isNullOrBlank()) return null
    return try {
        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/downloads/allowance")
            .get()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()

        // The body is read once into a string because an OkHttp body can be consumed only once;
        // use closes the response on every path.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            if (response.isSuccessful && body.isNotBlank()) {
                // A successful response means the device is no longer blocked
                val ctx = CloudSyncManager.appContext
                // When no app context is set yet, the stored block flag is left unchanged.
                if (ctx != null && DeviceUserManager.isDeviceBlocked(ctx)) {
                    DeviceUserManager.setDeviceBlocked(ctx, false, "", "")
                }
                val json = JSONObject(body)
                // Upper-casing lets a tier such as "vip" match the pro names below.
                val tier = json.optString("tier", "FREE").uppercase()
                // For example, tier "premium" becomes "PREMIUM" and counts as pro even when is_pro
                // is absent.
                val isPro = json.optBoolean("is_pro", false) || tier == "RUSTBOX_PRO" || tier == "VIP" || tier == "PREMIUM"

                // Pro tiers and "UNLIMITED" values map to an effectively unlimited allowance
                val dailyLimit = if (isPro || json.opt("daily_limit") == "UNLIMITED") 999999 
                    else json.optInt("daily_limit", json.optInt("download_allowance", 3))

                val downloadsRemaining = if (isPro || json.opt("downloads_remaining") == "UNLIMITED") 999999 
                    else json.optInt("downloads_remaining", json.optInt("remaining", 3))

                val downloadsUsed = json.optInt("downloads_used", 0)
                // A missing reset_at gives 0.
                val resetAt = json.optLong("reset_at", 0L)
                val timezone = json.optString("timezone", "Asia/Karachi")
                val pakistanDate = json.optString("pakistan_date", "")

                RustBoxApiClient.DownloadAllowanceResult(
                    tier = tier,
                    dailyLimit = dailyLimit,
                    downloadsUsed = downloadsUsed,
                    downloadsRemaining = downloadsRemaining,
                    resetAt = resetAt,
                    timezone = timezone,
                    pakistanDate = pakistanDate
                )
            } else {
                // Any non-2xx code, or a 2xx with a blank body, ends in null; only 401 and 403 get
                // extra handling.
                if (response.code == 401) {
                    CloudSyncManager.handleTokenExpired()
                } else if (response.code == 403) {
                    val jsonObj = try { JSONObject(body) } catch (e: Exception) { null }
                    val errCode = jsonObj?.optString("code") ?: jsonObj?.optString("error_code") ?: ""
                    // Matching is a case-sensitive substring test, and "restricted" is checked
                    // only in the raw body.
                    if (errCode.contains("BLOCK") || body.contains("BLOCK") || body.contains("restricted")) {
                        val msg = jsonObj?.optString("message") ?: jsonObj?.optString("error") ?: "Account has been blocked by administrator."
                        val refId = jsonObj?.optString("reference_id") ?: ""
                        RustBoxApiClient.notifyAccessBlocked(msg, refId)
                    }
                }
                null
            }
        }
    } catch (e: Exception) {
        // Network and JSON errors are logged as warnings and return null.
        Log.w("RustBoxApiClient", "fetchDownloadAllowance error: ${e.message}")
        null
    }
}
