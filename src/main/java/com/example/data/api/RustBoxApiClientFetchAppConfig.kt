/*
 * Tries each candidate base URL in order against the config endpoint and returns the first JSON
 * object it parses. It returns null only after every base has failed.
 */
package com.example.data.api

import android.util.Log
import okhttp3.Request
import org.json.JSONObject

internal suspend fun RustBoxApiClient.fetchAppConfigRequest(): JSONObject? {
    for (base in RustBoxApiClient.getCandidateBases()) {
        val url = "$base/api/v1/config"
        try {
            val req = Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
                .build()
            val result = RustBoxApiClient.resolverClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                // The base is marked successful as soon as the status succeeds, even if the body
                // then turns out missing or fails to parse.
                RustBoxApiClient.markBaseUrlSuccess(base)
                val text = resp.body?.string() ?: return@use null
                JSONObject(text)
            }
            // A null result moves on to the next base, and so does a logged exception.
            if (result != null) return result
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "fetchAppConfig failed on $base: ${e.message}")
        }
    }
    return null
}
