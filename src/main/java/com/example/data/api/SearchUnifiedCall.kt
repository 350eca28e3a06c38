/*
 * Searches the catalog endpoint with family mode switched on and returns the matched media items
 * as a flat list. invoke accepts a reply that is either a bare JSON array or an object holding the
 * array under "results", "top10" or "items". Any other shape, a null response or a thrown
 * exception ends in an empty list.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

internal class SearchUnifiedCall(
    private val query: String,
    private val page: Int,
    private val limit: Int,
    private val genre: String?,
    private val country: String?,
    private val year: String?,
    private val sort: String?,
    private val type: String?
) {
    suspend operator fun invoke(): List<MediaItem> {
        // A blank query returns an empty list without a request.
        if (query.isBlank()) return emptyList()
        try {
            val encodedQuery = URLEncoder.encode(query.trim(), "UTF-8")
            // family_mode=on is fixed in the path, so callers cannot turn it off.
            val sb = StringBuilder("/api/search?q=$encodedQuery&page=$page&limit=$limit&family_mode=on")
            if (!genre.isNullOrBlank()) sb.append("&genre=${URLEncoder.encode(genre, "UTF-8")}")
            if (!country.isNullOrBlank()) sb.append("&country=${URLEncoder.encode(country, "UTF-8")}")
            if (!year.isNullOrBlank()) sb.append("&year=${URLEncoder.encode(year, "UTF-8")}")
            if (!sort.isNullOrBlank()) sb.append("&sort=${URLEncoder.encode(sort, "UTF-8")}")
            if (!type.isNullOrBlank()) sb.append("&type=${URLEncoder.encode(type, "UTF-8")}")
            
            val response = RustBoxApiClient.executeGet(sb.toString())
            // The body is trimmed so that leading whitespace does not hide the first character
            // that picks the parse branch.
            val body = response?.trim()
            if (body != null) {
                if (body.startsWith("[")) {
                    return RustBoxApiClient.parseMediaList(JSONArray(body))
                } else if (body.startsWith("{")) {
                    val obj = JSONObject(body)
                    // The first non-null array wins, so an object holding both "top10" and "items"
                    // is read from "top10".
                    val arr = obj.optJSONArray("results") ?: obj.optJSONArray("top10") ?: obj.optJSONArray("items")
                    if (arr != null) {
                        return RustBoxApiClient.parseMediaList(arr)
                    }
                }
            }
        } catch (e: Exception) {
            // Only the message is logged here, not the throwable.
            Log.e("RustBoxApiClient", "searchUnified error: ${e.message}")
        }
        return emptyList()
    }
}
