package com.example.data.local

/**
 * One stored download row, a movie or a single episode. Episodes carry the code, title and poster
 * of their series in the parent fields; movies leave them empty. status is one of PENDING,
 * DOWNLOADING, PAUSED, COMPLETED or FAILED.
 */
data class DownloadEntity(
    val id: Int = 0,
    val movieTitle: String = "",
    val quality: String = "",
    val status: String = "PENDING",
    val phaseName: String = "",
    val progressPercent: Int = 0,
    val downloadedMB: Long = 0L,
    val totalMB: Long = 0L,
    val ratePerSecond: String = "",
    val timeLeft: String = "",
    val fileSizeString: String = "",
    val errorMessage: String = "",
    val localFilePath: String = "",
    val thumbnailPath: String = "",
    val thumbnailPathUrl: String = "",
    val localThumbnailPath: String = "",
    val localPosterPath: String = "",
    val parentMovieCode: String = "",
    val parentMovieTitle: String = "",
    val parentPosterUrl: String = "",
    val seasonNumber: Int = 0,
    val seasonName: String = "",
    val episodeNumber: Int = 0,
    val downloadTimestamp: Long = 0L
)
