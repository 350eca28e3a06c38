/*
 * Builds a feed query path for a category, fetches it on the IO dispatcher and turns the body into
 * media items through RustBoxApiClient.parseMediaList. The body may be a bare JSON array or an
 * object holding an items or results array. Any exception is logged and gives an empty list.
 */
package com.example.data.api

import android.util.Log

import com.example.model.MediaItem

import java.net.URLEncoder
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

suspend fun fetchCategoryFeed(
    category: String,
    page: Int,
    limit: Int = 0,
    sort: String,
    genre: String? = null,
    country: String? = null,
    year: String? = null
): List<MediaItem> {
    return withContext(Dispatchers.IO) {
        try {
            val cookingSlugs = setOf("cooking", "food", "recipes", "culinary")
            // The match ignores case and surrounding spaces, so " Food " sets the cooking flag.
            // The flag is passed both to the query and to parseMediaList.
            val includeCooking = category.trim().lowercase(Locale.ROOT) in cookingSlugs
            val normalizedCategory = URLEncoder.encode(category.trim(), "UTF-8")
            val pathBuilder = StringBuilder()
            pathBuilder.append("/api/feed/")
            pathBuilder.append(normalizedCategory)
            pathBuilder.append("?page=")
            pathBuilder.append(page)
            pathBuilder.append("&limit=")
            pathBuilder.append(limit)
            pathBuilder.append("&sort=")
            pathBuilder.append(sort)
            pathBuilder.append("&family_mode=on")
            if (includeCooking) pathBuilder.append("&include_cooking=1")
            // Each filter is left out when it is blank or equals All in any case. For example,
            // genre "all" adds nothing, while " Drama " adds &genre=Drama.
            if (!genre.isNullOrBlank() && !genre.equals("All", ignoreCase = true)) {
                pathBuilder.append("&genre=")
                pathBuilder.append(URLEncoder.encode(genre.trim(), "UTF-8"))
            }
            if (!country.isNullOrBlank() && !country.equals("All", ignoreCase = true)) {
                pathBuilder.append("&country=")
                pathBuilder.append(URLEncoder.encode(country.trim(), "UTF-8"))
            }
            if (!year.isNullOrBlank() && !year.equals("All", ignoreCase = true)) {
                pathBuilder.append("&year=")
                pathBuilder.append(URLEncoder.encode(year.trim(), "UTF-8"))
            }
            val path = pathBuilder.toString()

            // A null response returns an empty list before any parsing.
            val rawResponse = RustBoxApiClient.executeGet(path) ?: return@withContext emptyList()
            val trimmedResponse = rawResponse.trim()

            val jsonArray = if (trimmedResponse.startsWith("[")) {
                JSONArray(trimmedResponse)
            } else if (trimmedResponse.startsWith("{")) {
                val root = JSONObject(trimmedResponse)
                // items is preferred over results. If neither is an array, null is passed on to
                // parseMediaList.
                root.optJSONArray("items") ?: root.optJSONArray("results")
            } else {
                // Any other body, such as plain text, also hands null to parseMediaList.
                null
            }

            RustBoxApiClient.parseMediaList(jsonArray, includeCooking)
        } catch (e: Exception) {
            Log.e("RustBoxApiClient", "fetchCategoryFeed error for $category: ${e.message}", e)
            emptyList()
        }
    }
}
