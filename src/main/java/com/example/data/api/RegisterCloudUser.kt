/*
 * Registers this device and user with the cloud service and maps the reply into a
 * CloudRegisterResult, or into null when registration fails. The request always carries user_id,
 * the device_info map and the app version, and adds each other identity field only when it is not
 * blank. Two statuses count as outcomes rather than failures: 409 gives a result flagged as a
 * conflict and 403 one flagged as blocked, both without token or secret, so callers can tell them
 * apart from null. Network and parse errors are logged and also give null.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun registerCloudUser(
    userId: String,
    displayName: String,
    deviceSecret: String,
    deviceIdHash: String,
    installationId: String,
    referralCode: String,
    deviceInfo: Map<String, Any>,
): RustBoxApiClient.CloudRegisterResult? {
    return withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("user_id", userId)
                if (displayName.isNotBlank()) put("display_name", displayName)
                if (deviceSecret.isNotBlank()) put("device_secret", deviceSecret)
                if (deviceIdHash.isNotBlank()) put("device_id_hash", deviceIdHash)
                if (installationId.isNotBlank()) put("installation_id", installationId)
                if (referralCode.isNotBlank()) put("referral_code", referralCode)

                val dInfo = JSONObject()
                // Each entry of deviceInfo is copied unchanged into a nested object, so an empty
                // map still sends an empty device_info object.
                deviceInfo.forEach { (k, v) -> dInfo.put(k, v) }
                put("device_info", dInfo)

                put("app_version", "2.0.1.2.2")
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = bodyJson.toString().toRequestBody(mediaType)

            val request = Request.Builder()
                .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/device/register")
                .post(requestBody)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .build()

            RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
                if (response.code == 409) {
                    Log.w("RustBoxApiClient", "registerCloudUser returned 409 IDENTITY_CONFLICT")
                    return@use RustBoxApiClient.CloudRegisterResult(
                        userId = userId,
                        token = null,
                        deviceSecret = null,
                        isConflict = true
                    )
                }
                if (response.code == 403) {
                    Log.e("RustBoxApiClient", "registerCloudUser returned 403 ACCESS_DENIED (blocked device/account)")
                    return@use RustBoxApiClient.CloudRegisterResult(
                        userId = userId,
                        token = null,
                        deviceSecret = null,
                        isBlocked = true
                    )
                }
                // Any other non-2xx status gives null.
                if (!response.isSuccessful) return@use null
                val responseBody = response.body?.string() ?: return@use null
                val resJson = JSONObject(responseBody)

                val referral = resJson.optJSONObject("referral")
                // The entitlement is built only when the reply has an entitlement object. Missing
                // fields inside it fall back to a FREE tier at 480p with three downloads, none
                // used.
                val entitlement = resJson.optJSONObject("entitlement")?.let { ent ->
                    RustBoxApiClient.CloudEntitlement(
                        tier = ent.optString("tier", "FREE"),
                        maxQuality = ent.optString("max_quality", "480p"),
                        downloadAllowance = ent.optInt("download_allowance", 3),
                        downloadsUsed = ent.optInt("downloads_used", 0),
                        downloadsRemaining = ent.optInt("downloads_remaining", 3),
                        isUnlimited = ent.optBoolean("is_unlimited_downloads", false)
                    )
                }

                // user_id and rustbox_id both fall back to the caller's userId when the reply
                // omits them. The has() checks make an absent token or secret null instead of an
                // empty string.
                RustBoxApiClient.CloudRegisterResult(
                    userId = resJson.optString("user_id", userId),
                    rustboxId = resJson.optString("rustbox_id", userId),
                    token = if (resJson.has("token")) resJson.optString("token") else null,
                    deviceSecret = if (resJson.has("device_secret")) resJson.optString("device_secret") else null,
                    reinstalled = resJson.optBoolean("reinstalled", false),
                    referralCode = referral?.optString("code", null),
                    referralShareUrl = referral?.optString("share_url", null),
                    entitlement = entitlement
                )
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "registerCloudUser failed: ${e.message}")
            null
        }
    }
}
