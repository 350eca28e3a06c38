/*
 * Asks the update endpoint which app versions are current and turns the reply into an
 * AppVersionInfo, or returns null when anything fails. The work runs on the IO dispatcher through
 * the shared cloudClient. The JSON is read from a "data" object when there is one, otherwise from
 * the top level. Each field tries a primary key, then an alternate key, then a built-in default,
 * so a partial reply still gives a full result.
 */
package com.example.data.api

import android.util.Log
import com.example.data.circuitbreaker.EndpointGroup
import com.example.data.circuitbreaker.RequestClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun checkAppVersionWork(): RustBoxApiClient.AppVersionInfo? = withContext(Dispatchers.IO) {
        try {
            val baseUrl = RustBoxApiClient.CLOUDFLARE_WORKER_URL
            // The installed version code 24 is sent here and used again below as the value
            // compared against the server's minimum and latest codes.
            val url = "$baseUrl/api/v1/app/version-check?version_code=24"
            // Tags keyed by class let any code holding this Request read the RequestClass and
            // EndpointGroup back with tag(Class).
            val request = Request.Builder().url(url)
                .tag(RequestClass::class.java, RequestClass.ESSENTIAL)
                .tag(
                    EndpointGroup::class.java,
                    EndpointGroup.UPDATE
                )
                .get()
                .header("Accept", "application/json")
                .build()

            // The HTTP status is not consulted. A missing body returns null, and a body that is
            // not JSON throws into the catch, which also returns null.
            val response = RustBoxApiClient.cloudClient.newCall(request).execute()
            val body = response.body?.string() ?: return@withContext null
            val json = JSONObject(body)
            val data = json.optJSONObject("data") ?: json

            // Parse backend fields with fallback names
            val minSupported = data.optInt("min_supported_version", data.optInt("minimum_supported_version_code", 1))
            val latestVersion = data.optInt("latest_version_code", data.optInt("version_code", 1))
            val forceUpdateFlag = data.optBoolean("force_update", data.optBoolean("force_update_enabled", false))
            // When update_required is absent it is derived locally. For example, with a minimum of
            // 30, 24 < 30 gives true, so forceUpdate below becomes true even if force_update is
            // false.
            val updateRequired = data.optBoolean("update_required", 24 < minSupported)
            val updateAvailable = data.optBoolean("update_available", 24 < latestVersion)
            val forceUpdate = forceUpdateFlag || updateRequired // Forced when flagged or when below the minimum supported version
            // If neither URL key is present, the download link is built from the same base URL as
            // the request.
            val updateUrl = data.optString("apk_url", data.optString("update_url", "$baseUrl/download/rustbox-latest.apk"))
            val releaseNotes = data.optString("release_notes", "")
            val displayVersion = data.optString("latest_version_name", data.optString("version_name", "2.0.1.1.6"))

            RustBoxApiClient.AppVersionInfo(
                minimumSupportedVersionCode = minSupported,
                latestVersionCode = latestVersion,
                forceUpdateEnabled = forceUpdate,
                updateUrl = updateUrl,
                releaseNotes = releaseNotes,
                updateAvailable = updateAvailable,
                updateRequired = updateRequired,
                versionName = displayVersion
            )
        } catch (e: Exception) {
            // Every exception, whether network or parsing, is logged and turned into null, so
            // callers cannot tell the causes apart.
            Log.e("RustBoxApiClient", "checkAppVersion error: ${e.message}")
            null
        }
    }
