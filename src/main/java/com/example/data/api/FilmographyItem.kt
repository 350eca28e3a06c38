/*
 * Holds one credited title and converts it into a MediaItem, with defaults for any year, rating or
 * type left unset.
 */
package com.example.data.api

import com.example.model.MediaItem
import com.example.model.MediaType

data class FilmographyItem(
    val id: String,
    val title: String,
    val posterUrl: String,
    val releaseYear: Int = 2026,
    val rating: Double = 8.0,
    val mediaType: MediaType = MediaType.MOVIE
) {
    /**
     * Reuses title as overview and posterUrl as bannerUrl; duration is "Series" only for
     * TV_SERIES, otherwise "Full Movie", and cast is empty.
     */
    fun toMediaItem(): MediaItem {
        return MediaItem(
            id = id,
            title = title,
            overview = title,
            posterUrl = posterUrl,
            bannerUrl = posterUrl,
            type = mediaType,
            releaseYear = releaseYear,
            rating = rating,
            views = "10K",
            duration = if (mediaType == MediaType.TV_SERIES) "Series" else "Full Movie",
            quality = "1080p FHD",
            audio = "Multi-Audio",
            genres = listOf("Cinema"),
            cast = emptyList()
        )
    }
}
