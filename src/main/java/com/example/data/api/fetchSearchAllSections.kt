/*
 * Runs an all-tab search with optional country, type, genre and year filters and splits the reply
 * into top10, sports, music and education lists plus a total. Parsing of each array is handed to
 * RustBoxApiClient.parseMediaList. Blank queries, non-object replies and exceptions all return an
 * empty SearchAllSectionsResult instead of null.
 */
package com.example.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Fetches search results split into four sections: trending, sports, music and education.
 * Calls /api/search with tab=all and the optional filters.
 */
suspend fun fetchSearchAllSections(
    query: String,
    country: String? = null,
    type: String? = null,
    genre: String? = null,
    year: String? = null
): RustBoxApiClient.SearchAllSectionsResult = withContext(Dispatchers.IO) {
    // A blank query returns the empty result without sending any request.
    if (query.isBlank()) return@withContext RustBoxApiClient.SearchAllSectionsResult()
    try {
        val params = buildString {
            append("/api/search?q=")
            // The query is trimmed before encoding, and each filter is appended only when
            // non-blank, so "rock music" with no filters becomes q=rock+music&tab=all.
            append(URLEncoder.encode(query.trim(), "UTF-8"))
            append("&tab=all")
            if (!country.isNullOrBlank()) { append("&country="); append(URLEncoder.encode(country, "UTF-8")) }
            if (!type.isNullOrBlank()) { append("&type="); append(URLEncoder.encode(type, "UTF-8")) }
            if (!genre.isNullOrBlank()) { append("&genre="); append(URLEncoder.encode(genre, "UTF-8")) }
            if (!year.isNullOrBlank()) { append("&year="); append(URLEncoder.encode(year, "UTF-8")) }
        }
        val body = RustBoxApiClient.executeGet(params)
        // Only replies that start with "{" after trimming are parsed, so an HTML error page or a
        // bare array gives the empty result rather than a JSONException.
        if (body != null && body.trim().startsWith("{")) {
            val json = JSONObject(body.trim())
            
            // Parse the section arrays
            val trendingArr = json.optJSONArray("top10") ?: json.optJSONArray("items") ?: json.optJSONArray("results")
            val sportsArr = json.optJSONArray("sports")
            val musicArr = json.optJSONArray("music")
            val educationArr = json.optJSONArray("education")
            
            RustBoxApiClient.SearchAllSectionsResult(
                top10 = RustBoxApiClient.parseMediaList(trendingArr),
                sports = RustBoxApiClient.parseMediaList(sportsArr),
                music = RustBoxApiClient.parseMediaList(musicArr),
                education = RustBoxApiClient.parseMediaList(educationArr),
                total = json.optInt("total", 0)
            )
        } else RustBoxApiClient.SearchAllSectionsResult()
    } catch (e: Exception) {
        Log.e("RustBoxApiClient", "fetchSearchAllSections error: ${e.message}")
        RustBoxApiClient.SearchAllSectionsResult()
    }
}
