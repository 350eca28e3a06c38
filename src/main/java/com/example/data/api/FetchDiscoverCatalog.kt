/*
 * Builds a discover request path for TV or movies from optional year, country, genre and sort
 * filters, fetches it through the client's tmdbGet, and turns the response's results array into
 * MediaItems. Each filter is translated on its own and appended as a query parameter, and a filter
 * that is blank, "All" or unrecognised adds nothing. After the fetch, every result is parsed with
 * one media type and origin region, and items without a poster are dropped. Any failure in
 * building, fetching or parsing is logged and yields an empty list.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import com.example.model.MediaType
import org.json.JSONObject

internal suspend fun TmdbApiClient.discoverCatalogBody(
    type: String?,
    page: Int,
    yearStr: String?,
    year: Int?,
    country: String?,
    genre: String?,
    sortBy: String?
): List<MediaItem> {
    try {
        // A null type or any value other than "tv", in any case, selects the movie endpoint.
        val mediaUri = if (type.equals("tv", ignoreCase = true)) {
            "/discover/tv"
        } else {
            "/discover/movie"
        }
        // isTv picks between the first_air_date and primary_release_date parameter families in
        // every filter and sort below.
        val isTv = mediaUri == "/discover/tv"
        val uri = StringBuilder("$mediaUri?page=$page")

        // 1. Year filter from yearStr: a decade range or a specific year
        val cleanYearStr = yearStr?.trim()
        // yearStr takes precedence, and the numeric year is consulted only when yearStr is null,
        // blank or "All".
        if (!cleanYearStr.isNullOrBlank() && !cleanYearStr.equals("All", ignoreCase = true)) {
            when (cleanYearStr) {
                "2010s" -> {
                    if (isTv) uri.append("&first_air_date.gte=2010-01-01&first_air_date.lte=2019-12-31")
                    else uri.append("&primary_release_date.gte=2010-01-01&primary_release_date.lte=2019-12-31")
                }
                "2000s" -> {
                    if (isTv) uri.append("&first_air_date.gte=2000-01-01&first_air_date.lte=2009-12-31")
                    else uri.append("&primary_release_date.gte=2000-01-01&primary_release_date.lte=2009-12-31")
                }
                "1990s" -> {
                    if (isTv) uri.append("&first_air_date.gte=1990-01-01&first_air_date.lte=1999-12-31")
                    else uri.append("&primary_release_date.gte=1990-01-01&primary_release_date.lte=1999-12-31")
                }
                else -> {
                    // For example, "2015" becomes primary_release_year=2015 for movies, while
                    // "1900", "abc" or an unlisted decade such as "1980s" adds no year filter.
                    val parsedSpecificYear = cleanYearStr.toIntOrNull()
                    if (parsedSpecificYear != null && parsedSpecificYear > 1900) {
                        if (!isTv) uri.append("&primary_release_year=$parsedSpecificYear")
                        else uri.append("&first_air_date_year=$parsedSpecificYear")
                    }
                }
            }
        } else {
            // Fall back to the numeric year when yearStr is blank or "All"
            if (year != null && year > 1900) {
                // For example, year 2021 on TV appends first_air_date_year=2021.
                if (!isTv) uri.append("&primary_release_year=$year")
                else uri.append("&first_air_date_year=$year")
            }
        }

        // 2. Country filter
        if (!country.isNullOrBlank() && !country.equals("All", ignoreCase = true)) {
            // Aliases are matched after lowercasing and trimming, so " Korean " gives KR, and an
            // unlisted name such as "italy" adds no country filter.
            val mappedCountry = when (country.lowercase().trim()) {
                "us", "usa", "united states", "hollywood" -> "US"
                "gb", "uk", "united kingdom", "british" -> "GB"
                "kr", "south korea", "korea", "korean" -> "KR"
                "jp", "japan", "japanese" -> "JP"
                "in", "india", "bollywood", "indian" -> "IN"
                "fr", "france", "french" -> "FR"
                "de", "germany", "german" -> "DE"
                "cn", "china", "chinese" -> "CN"
                "pk", "pakistan", "pakistani" -> "PK"
                "tr", "turkey", "turkish" -> "TR"
                "es", "spain", "spanish" -> "ES"
                else -> null
            }
            if (mappedCountry != null) {
                uri.append("&with_origin_country=$mappedCountry")
            }
        }

        // 3. Genre filter: fixed aliases, else a case-insensitive lookup by name in genreMap
        if (!genre.isNullOrBlank() && !genre.equals("All", ignoreCase = true)) {
            // Aliases map to fixed ids, and any other name falls back to the first genreMap entry
            // whose value equals the original genre argument ignoring case, or adds nothing if
            // none matches.
            val gid = when (genre.lowercase().trim()) {
                "film-noir" -> 80
                "musical" -> 10402
                "biography" -> 36
                "sport" -> 18
                else -> TmdbApiClient.genreMap.entries.find { it.value.equals(genre, true) }?.key
            }
            if (gid != null) {
                uri.append("&with_genres=$gid")
            }
        }

        // 4. Sort mapping
        val mappedSort = when (sortBy?.lowercase()?.trim()) {
            "hottest", "vote_average.desc", "top_rated", "rating" -> "vote_average.desc"
            "latest", "newest", "primary_release_date.desc", "first_air_date.desc" -> {
                // For example, "Newest" on TV maps to first_air_date.desc.
                if (isTv) "first_air_date.desc" else "primary_release_date.desc"
            }
            "oldest", "primary_release_date.asc", "first_air_date.asc" -> {
                if (isTv) "first_air_date.asc" else "primary_release_date.asc"
            }
            "az", "a-z", "original_title.asc", "name.asc" -> {
                if (isTv) "name.asc" else "original_title.asc"
            }
            else -> "popularity.desc"
        }
        // Null or unmatched sortBy becomes popularity.desc, so sort_by is appended on every
        // request.
        uri.append("&sort_by=$mappedSort")

        // Require a minimum vote count when sorting by rating
        if (mappedSort == "vote_average.desc") {
            // For example, "top_rated" ends the path with
            // &sort_by=vote_average.desc&vote_count.gte=10.
            uri.append("&vote_count.gte=10")
        }

        // A null response returns an empty list without parsing.
        val resStr = tmdbGet(uri.toString()) ?: return emptyList()
        val root = JSONObject(resStr)
        val resultsArr = root.optJSONArray("results") ?: return emptyList()
        val itemsList = mutableListOf<MediaItem>()

        val mediaTypeForParser = if (isTv) MediaType.TV_SERIES else MediaType.MOVIE
        // The region name is only handed to parseTmdbItem and does not affect the query. Its list
        // differs from the country codes above: "kp" maps here, "germany" passes through as typed,
        // and null becomes "".
        val originRegion = when (country?.lowercase()?.trim()) {
            "uk", "gb", "united kingdom", "british" -> "United Kingdom"
            "kr", "korea", "south korea", "korean" -> "South Korea"
            "jp", "japan", "japanese" -> "Japan"
            "in", "india", "bollywood", "indian" -> "India"
            "fr", "france", "french" -> "France"
            "us", "usa", "united states", "hollywood" -> "United States"
            "tr", "turkey", "turkish" -> "Turkey"
            "pk", "pakistan", "pakistani" -> "Pakistan"
            "cn", "china", "chinese" -> "China"
            "kp", "north korea" -> "North Korea"
            else -> country?.trim() ?: ""
        }

        for (i in 0 until resultsArr.length()) {
            // Entries that are not JSON objects are skipped.
            val itemObj = resultsArr.optJSONObject(i) ?: continue
            val item = parseTmdbItem(itemObj, mediaTypeForParser, originRegion)
            // Items with a blank poster are dropped, so the list can be shorter than the results
            // page.
            if (item.posterUrl.isNotBlank()) {
                itemsList.add(item)
            }
        }
        return itemsList
    } catch (e: Exception) {
        // Malformed JSON and fetch errors both end here, so callers see the same empty list as
        // when nothing matched.
        Log.e("TmdbApiClient", "discoverCatalog error: ${e.message}", e)
        return emptyList()
    }
}
