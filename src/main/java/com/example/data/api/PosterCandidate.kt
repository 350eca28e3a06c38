/*
 * Holds one TMDB poster's file path, language and vote average for ranking.
 */
package com.example.data.api

data class PosterCandidate(
    val path: String,
    val lang: String,
    val vote: Double
)
