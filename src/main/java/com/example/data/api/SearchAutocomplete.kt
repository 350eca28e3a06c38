/*
 * Fetches autocomplete suggestions for a query and returns them deduplicated. Blank input, a null
 * response, an unexpected body shape or any exception all yield an empty list.
 */
package com.example.data.api

import android.util.Log
import java.net.URLEncoder
import org.json.JSONObject

internal suspend fun searchAutocomplete(query: String): List<String> {
    if (query.isBlank()) return emptyList()
    return try {
        val encoded = URLEncoder.encode(query.trim(), "UTF-8")
        val path = "/api/search/autocomplete?q=$encoded"
        val raw = RustBoxApiClient.executeGet(path) ?: return emptyList()
        val trimmed = raw.trim()
        // Only a JSON object body is parsed; a top-level array or plain text falls through to the
        // empty list.
        if (trimmed.startsWith("{")) {
            val root = JSONObject(trimmed)
            // backend may return { suggestions: [...] } or { keywords: [...] }
            val arr = root.optJSONArray("suggestions")
                ?: root.optJSONArray("keywords")
            if (arr != null) {
                // Blank entries are dropped before distinct, so ["a","","a"] yields ["a"].
                return (0 until arr.length()).mapNotNull { i ->
                    arr.optString(i).takeIf { it.isNotBlank() }
                }.distinct()
            }
        }
        emptyList()
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchSearchAutocomplete failed: ${e.message}")
        emptyList()
    }
}
