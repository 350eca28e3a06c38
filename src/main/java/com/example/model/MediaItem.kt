/*
 * Models one media title as an immutable value holding its identity, display text, metadata, cast,
 * seasons, episodes and watch progress, with MediaType telling the kind apart.
 */
package com.example.model

/**
 * Only id and title must be given, since every other field has a default; the nullable fields
 * default to null and the non-null lists to empty, and as a data class its equality and copy cover
 * all these properties.
 */
data class MediaItem(
    val id: String,
    val title: String,
    val originalTitle: String? = null,
    val posterUrl: String = "",
    val bannerUrl: String = "",
    val type: MediaType = MediaType.MOVIE,
    val releaseYear: Int = 2026,
    val rating: Double = 8.5,
    val voteCount: String = "12.4K",
    val duration: String = "1h 45m",
    val quality: String = "1080P",
    val audio: String = "Dolby Atmos 5.1",
    val genres: List<String> = emptyList(),
    val overview: String = "",
    val director: String = "",
    val country: String = "",
    val releaseDate: String = "",
    val addedAt: Long = 0L,
    val subjectId: String = "",
    val cast: List<CastMember> = emptyList(),
    val seasons: List<Season>? = null,
    val tag: String? = null,
    val views: String = "1.2M",
    val isVipOnly: Boolean = false,
    val watchProgressMinutes: Int? = null,
    val totalMinutes: Int? = null,
    val tmdbId: String = "",
    val language: String = "",
    val episodes: List<Episode> = emptyList()
)
