/*
 * Builds a TMDB discover query for movies or TV from optional filters, fetches it under the shared
 * TmdbApiClient rate limiter and parses the results array into media items. Each filter is
 * appended only when it is non-blank or positive, but an upper release-date bound is always added.
 * A null response, a missing results array or any exception yields an empty list.
 */
package com.example.data.api

import android.util.Log
import com.example.model.MediaItem
import com.example.model.MediaType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

internal suspend fun discoverTmdbFilteredBody(
    type: String,                    // "movie" or "tv"
    maxReleaseDate: String? = null,  // "yyyy-MM-dd" — defaults to today (exclude unreleased)
    page: Int = 1,
    sortBy: String? = null,          // "newest", "rating" or a raw TMDB sort_by value
    genreIds: String? = null,        // with_genres
    originCountry: String? = null,   // with_origin_country
    originalLanguage: String? = null,// with_original_language
    minRating: Double? = null,       // vote_average.gte
    minVotes: Int? = null,           // vote_count.gte
    minReleaseDate: String? = null,  // Start of date range "yyyy-MM-dd"
    defaultMediaType: MediaType? = null
): List<MediaItem> {
    // Taken before the try, so the finally releases only a permit that was actually acquired.
    TmdbApiClient.tmdbRateLimiter.acquire()
    try {
        // Any type other than a case-insensitive "tv" is treated as a movie.
        val isTv = type.equals("tv", ignoreCase = true)
        val path = if (isTv) "/discover/tv" else "/discover/movie"
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = format.format(Date())
        // Today's date is formatted in the device's default time zone and is used whenever
        // maxReleaseDate is null.
        val releaseUpper = maxReleaseDate ?: today

        val sb = StringBuilder("$path?page=$page&include_adult=false")

        // Sort order
        val effectiveSort = when (sortBy) {
            "newest"    -> if (isTv) "first_air_date.desc" else "primary_release_date.desc"
            "rating"    -> "vote_average.desc"
            else        -> sortBy
        }
        // E.g. sortBy "newest" with type "tv" appends &sort_by=first_air_date.desc, while a null
        // or blank sortBy appends nothing.
        if (!effectiveSort.isNullOrBlank()) sb.append("&sort_by=$effectiveSort")

        // Genres
        if (!genreIds.isNullOrBlank()) sb.append("&with_genres=$genreIds")

        // Country & Language
        if (!originCountry.isNullOrBlank()) sb.append("&with_origin_country=$originCountry")
        if (!originalLanguage.isNullOrBlank()) sb.append("&with_original_language=$originalLanguage")

        // Quality filters
        if (minRating != null && minRating > 0.0) sb.append("&vote_average.gte=$minRating")
        // Zero or negative thresholds add no filter: minRating 0.0 adds nothing, while 7.5 adds
        // &vote_average.gte=7.5.
        if (minVotes != null && minVotes > 0) sb.append("&vote_count.gte=$minVotes")

        // Date range — always exclude unreleased content
        if (isTv) {
            if (!minReleaseDate.isNullOrBlank()) sb.append("&first_air_date.gte=$minReleaseDate")
            sb.append("&first_air_date.lte=$releaseUpper")
        } else {
            if (!minReleaseDate.isNullOrBlank()) sb.append("&primary_release_date.gte=$minReleaseDate")
            sb.append("&primary_release_date.lte=$releaseUpper")
        }

        val json = TmdbApiClient.tmdbGet(sb.toString()) ?: return emptyList()
        val results = JSONObject(json).optJSONArray("results") ?: return emptyList()
        // An explicit defaultMediaType overrides the type derived from isTv.
        val resolvedType = defaultMediaType ?: if (isTv) MediaType.TV_SERIES else MediaType.MOVIE
        return TmdbApiClient.parseList(results, resolvedType, originCountry ?: "")
    } catch (e: Exception) {
        Log.w("TmdbApiClient", "discoverTmdbFiltered error: ${e.message}")
        return emptyList()
    } finally {
        TmdbApiClient.tmdbRateLimiter.release()
    }
}
