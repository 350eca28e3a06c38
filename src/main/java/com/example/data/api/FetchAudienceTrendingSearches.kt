/*
 * Fetches trending search strings on the IO dispatcher and returns the trimmed, non-blank strings
 * from a top-level JSON array. A failed call, a body that is not an array, an exception or an
 * empty result all give an empty list.
 */
package com.example.data.api

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

suspend fun fetchAudienceTrendingSearches(): List<String> {
    return withContext(Dispatchers.IO) {
        try {
            // Fall back to the suggest route when the trending route returns nothing.
            val rawResponse = RustBoxApiClient.executeGet("/api/search/trending-audience")
                ?: RustBoxApiClient.executeGet("/api/search/suggest")
            if (rawResponse != null) {
                val root = rawResponse.trim()
                // The second route is tried only when the first call returns null, so an object
                // body or an empty array from the first route is not retried.
                if (root.startsWith("[")) {
                    val arr = JSONArray(root)
                    val out = mutableListOf<String>()
                    for (i in 0 until arr.length()) {
                        val s = arr.optString(i, "").trim()
                        if (s.isNotBlank()) out.add(s)
                    }
                    // An array holding only blank entries, such as two empty strings, falls
                    // through to the empty list.
                    if (out.isNotEmpty()) return@withContext out
                }
            }
        } catch (e: Exception) {
            Log.w("RustBoxApiClient", "fetchAudienceTrendingSearches failed: ${e.message}")
        }
        emptyList()
    }
}
