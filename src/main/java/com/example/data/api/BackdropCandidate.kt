/*
 * Holds one TMDB backdrop's path, language, size, aspect ratio and vote for ranking.
 */
package com.example.data.api

data class BackdropCandidate(
    val path: String,
    val lang: String,
    val width: Int,
    val height: Int,
    val aspectRatio: Double,
    val vote: Double
)
