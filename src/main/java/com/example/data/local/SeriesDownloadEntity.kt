package com.example.data.local

/**
 * The stored folder row of a downloaded series; its episodes are the DownloadEntity rows with the
 * same parentMovieCode. A row built on the fly rather than read from storage has id 0.
 */
data class SeriesDownloadEntity(
    val id: Int = 0,
    val parentMovieCode: String = "",
    val parentMovieTitle: String = "",
    val parentPosterUrl: String = "",
    val localPosterPath: String = "",
    val downloadedVideosCount: Int = 0,
    val totalVideosCount: Int = 0,
    val downloadTimestamp: Long = 0L
)
