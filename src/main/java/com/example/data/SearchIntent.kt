/*
 * Holds the structured result of parsing one search query: the trimmed raw text, the extracted
 * filters and flags, and the leftover title text.
 */
package com.example.data

data class SearchIntent(
    val rawQuery: String,
    val year: Int? = null,
    val yearRange: String? = null,
    val country: String? = null,
    val countryCode: String? = null,
    val language: String? = null,
    val genre: String? = null,
    val isMovieOnly: Boolean = false,
    val isSeriesOnly: Boolean = false,
    val isAnime: Boolean = false,
    val isLatestOrNew: Boolean = false,
    val actor: String? = null,
    val cleanedTitleQuery: String = ""
) {
    /**
     * True when any filter or flag is set; countryCode, yearRange and cleanedTitleQuery do not
     * count.
     */
    val hasStructuredIntent: Boolean
        get() = year != null || country != null || language != null || genre != null || actor != null || isLatestOrNew || isMovieOnly || isSeriesOnly || isAnime
}
