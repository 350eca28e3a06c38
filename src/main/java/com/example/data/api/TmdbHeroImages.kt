package com.example.data.api

// ==================== TMDB Hero Images ====================

data class TmdbHeroImages(
    val tmdbId: Int,
    val backdropUrl: String,
    val posterUrl: String,
    val logoUrl: String = ""
)
