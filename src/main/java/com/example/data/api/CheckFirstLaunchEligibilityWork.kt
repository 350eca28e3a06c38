/*
 * Asks the backend whether a user and device may claim the first-launch redemption. It returns
 * true only when the call gets a 2xx status and the JSON body has eligible set to true. A null id
 * becomes an empty query value. The bearer and device-hash headers are added only for non-blank
 * values, and any exception yields false.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun checkFirstLaunchEligibilityWork(token: String?, deviceId: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            val baseUrl = RustBoxApiClient.CLOUDFLARE_WORKER_URL
            val safeUserId = token ?: ""
            val safeDeviceHash = deviceId ?: ""
            val url = "$baseUrl/api/v1/redeem/first-launch/eligibility?user_id=$safeUserId&device_id_hash=$safeDeviceHash"

            val request = Request.Builder()
                .url(url)
                .get()
                .header("Accept", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")

            // The builder is left unbuilt so these optional headers can be added before build() is
            // called at the execute step.
            if (!token.isNullOrBlank()) {
                request.header("Authorization", "Bearer $token")
            }
            if (!deviceId.isNullOrBlank()) {
                request.header("x-device-id-hash", deviceId)
            }

            val response = RustBoxApiClient.cloudClient.newCall(request.build()).execute()
            response.use {
                val responseBody = it.body?.string() ?: ""
                // A body that cannot be parsed becomes an empty object, so eligible defaults to
                // false instead of throwing.
                val json = try {
                    JSONObject(responseBody)
                } catch (e: Exception) {
                    JSONObject()
                }

                // Both conditions are required: a 500 reply carrying {"eligible":true} still gives
                // false.
                it.isSuccessful && json.optBoolean("eligible", false)
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "checkFirstLaunchEligibility error: ${e.message}")
            false
        }
    }
