/*
 * Loads family-mode home data, caching the raw body first; a missing body, a failed parse or an
 * exception yields null.
 */
package com.example.data.api

import android.util.Log

internal suspend fun RustBoxApiClient.fetchHome(): HomeData? {
    return try {
        val body = executeGet("/api/home?family_mode=on")
        if (body != null) {
            // The body is saved even if parsing then fails.
            saveHomeDataToCache(body)
            val parsed = parseHomeDataJson(body)
            if (parsed != null) return parsed
        }
        null
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchHome backend exception: ${e.message}")
        null
    }
}
