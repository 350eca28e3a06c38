/*
 * Fetches the signed-in user's content preferences from the cloud worker using a bearer token and
 * maps them into a CloudUserPreferences value. A 401 reply calls
 * CloudSyncManager.handleTokenExpired and then returns null. Any other non-2xx code, a missing
 * preferences object or any exception also yields null.
 */
package com.example.data.api

import android.util.Log
import com.example.data.CloudSyncManager
import okhttp3.Request
import org.json.JSONObject

internal suspend fun fetchCloudPreferences(token: String?): RustBoxApiClient.CloudUserPreferences? {
    // A null or blank token returns null without making a network call.
    if (token.isNullOrBlank()) return null
    return try {
        val request = Request.Builder()
            .url("${RustBoxApiClient.CLOUDFLARE_WORKER_URL}/api/v1/users/me/preferences")
            .get()
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .header("User-Agent", "RustBox/2.0.1.2.2 (Android; Mobile) RustBox-Android/2.0.1.2.2")
            .build()

        // use closes the response on every exit path, including the early returns inside the
        // block.
        RustBoxApiClient.cloudClient.newCall(request).execute().use { response ->
            if (response.code == 401) {
                CloudSyncManager.handleTokenExpired()
                return null
            }
            if (response.isSuccessful) {
                val bodyStr = response.body?.string() ?: return null
                val root = JSONObject(bodyStr)
                val prefObj = root.optJSONObject("preferences") ?: return null

                val langs = mutableListOf<String>()
                val langArr = prefObj.optJSONArray("preferred_languages")
                if (langArr != null) {
                    // optString does not throw, so each array element adds one entry to the list,
                    // converted to text. The same holds for the genre and type loops below.
                    for (i in 0 until langArr.length()) langs.add(langArr.optString(i))
                }

                val genres = mutableListOf<String>()
                val genArr = prefObj.optJSONArray("preferred_genres")
                if (genArr != null) {
                    for (i in 0 until genArr.length()) genres.add(genArr.optString(i))
                }

                val types = mutableListOf<String>()
                val typeArr = prefObj.optJSONArray("preferred_types")
                if (typeArr != null) {
                    for (i in 0 until typeArr.length()) types.add(typeArr.optString(i))
                }

                // family_mode accepts either a JSON boolean or a number. The number 1 means true
                // and any other number means false, so "family_mode": 0 gives false. If the key is
                // absent, the value defaults to true.
                val familyMode = if (prefObj.has("family_mode")) {
                    val valObj = prefObj.get("family_mode")
                    if (valObj is Boolean) valObj else prefObj.optInt("family_mode", 1) == 1
                } else true

                RustBoxApiClient.CloudUserPreferences(
                    preferredLanguages = langs,
                    preferredGenres = genres,
                    preferredTypes = types,
                    familyMode = familyMode
                )
            } else null
        }
    } catch (e: Exception) {
        Log.w("RustBoxApiClient", "fetchCloudPreferences failed: ${e.message}")
        null
    }
}
