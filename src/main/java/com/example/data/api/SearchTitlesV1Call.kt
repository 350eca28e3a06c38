/*
 * Runs a paged title search against the v1 search endpoint and turns its JSON reply into a
 * SearchDetailedResult carrying media items and an optional "did you mean" suggestion. invoke
 * builds the query string from the constructor fields, sends it through
 * RustBoxApiClient.executeGet, and hands off to RustBoxApiClient.searchTitlesDetailed when the
 * response is null or any step throws.
 */
package com.example.data.api

import android.util.Log
import java.net.URLEncoder
import org.json.JSONObject

internal class SearchTitlesV1Call(
    private val query: String,
    private val page: Int,
    private val limit: Int,
    private val sort: String,
    private val type: String?,
    private val genre: String?,
    private val userId: String?
) {
    suspend operator fun invoke(): SearchDetailedResult {
        // A blank query returns a result holding only the query, with no request and no fallback
        // search.
        if (query.isBlank()) return SearchDetailedResult(query)
        try {
            val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
            // For example, query " star wars ", page 2, limit 20 and sort "relevance" give
            // /api/v1/search?q=star+wars&page=2&limit=20&sort=relevance, because the query is
            // trimmed and URLEncoder turns spaces into "+".
            val sb = StringBuilder("/api/v1/search?q=$encodedQuery&page=$page&limit=$limit&sort=$sort")
            if (!type.isNullOrBlank()) sb.append("&type=${URLEncoder.encode(type, "UTF-8")}")
            if (!genre.isNullOrBlank()) sb.append("&genre=${URLEncoder.encode(genre, "UTF-8")}")
            if (!userId.isNullOrBlank()) sb.append("&user_id=${URLEncoder.encode(userId, "UTF-8")}")
            
            val response = RustBoxApiClient.executeGet(sb.toString())
            if (response != null) {
                val obj = JSONObject(response)
                // The reply may use either "items" or "results"; "items" is checked first.
                val itemsArray = obj.optJSONArray("items") ?: obj.optJSONArray("results")
                val mediaItems = RustBoxApiClient.parseMediaList(itemsArray)
                val didYouMean = obj.optString("did_you_mean")
                // A missing key gives an empty string, and a literal "null" in any letter case
                // counts as no suggestion too.
                val didYouMeanOrNull = if (didYouMean.isNullOrBlank() || didYouMean.equals("null", ignoreCase = true)) null else didYouMean
                return SearchDetailedResult(query, didYouMeanOrNull, mediaItems, emptyList())
            }
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "searchTitlesV1 error: ${e.message}", e)
        }
        // Fall back to the detailed search when the v1 endpoint fails or returns no body
        return RustBoxApiClient.searchTitlesDetailed(query)
    }
}
