/*
 * Sends a query to the search endpoint with family_mode on and turns the reply into a
 * SearchDetailedResult. A bare JSON array becomes the result list. An object supplies the results
 * from the first of top10, results or items that is present, along with vibe recommendations and a
 * did_you_mean suggestion.
 */
package com.example.data.api

import android.util.Log
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun RustBoxApiClient.searchTitlesDetailedBlock(query: String): SearchDetailedResult {
    // A blank query returns at once, with no request and only the constructor defaults.
    if (query.isBlank()) return SearchDetailedResult(query)
    try {
        val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
        val response = executeGet(
            "/api/search?q=$encodedQuery&family_mode=on"
        )
        
        if (response != null) {
            val trimmed = response.trim()
            // The body is trimmed first, so leading whitespace cannot hide the opening bracket.
            if (trimmed.startsWith("[")) {
                val array = JSONArray(trimmed)
                return SearchDetailedResult(query, null, parseMediaList(array))
            } else if (trimmed.startsWith("{")) {
                val root = JSONObject(trimmed)
                // Keys are tried in the order top10, results, items; if none is present, null is
                // passed to parseMediaList.
                var arr = root.optJSONArray("top10")
                if (arr == null) arr = root.optJSONArray("results")
                if (arr == null) arr = root.optJSONArray("items")
                val resultsList = parseMediaList(arr)
                
                val vibeArr = root.optJSONArray("vibe_recommendations")
                val vibeList = parseMediaList(vibeArr)
                
                val suggestion = root.optString("did_you_mean")
                // optString returns an empty string for a missing key, and the literal text "null"
                // is also treated as no suggestion.
                val cleanedSuggestion = if (suggestion.isNullOrBlank() || suggestion.equals("null", ignoreCase = true)) null else suggestion
                
                return SearchDetailedResult(query, cleanedSuggestion, resultsList, vibeList)
            }
        }
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "searchTitlesDetailed error: " + e.message, e)
    }
    // Any error or unrecognised body gives an empty result marked failed rather than throwing.
    return SearchDetailedResult(query, null, emptyList(), failed = true)
}
