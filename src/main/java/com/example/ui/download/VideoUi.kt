package com.example.ui.download

/**
 * A title or episode handed to the player from the download views. localUri is the downloaded
 * file when it is there and whole; without it the title streams online.
 */
data class VideoUi(
    val mediaId: String,
    val title: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val localUri: String?
)
