/*
 * Holds one episode's display, download and subtitle details as an immutable value.
 */
package com.example.model

/**
 * The title default is built from episodeNumber, so Episode(3) gets title "Episode 3"; equality
 * compares every constructor field.
 */
data class Episode(
    val episodeNumber: Int,
    val title: String = "Episode $episodeNumber",
    val duration: String = "",
    val thumbnail: String = "",
    val downloadSize: String = "",
    val isDownloaded: Boolean = false,
    val downloadProgress: Float = 0f,
    val resolution: String = "1080p",
    val description: String = "",
    val subtitles: List<EpisodeSubtitle> = emptyList()
)
