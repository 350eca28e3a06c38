/*
 * Holds one TMDB logo's file path, language and vote average for ranking.
 */
package com.example.data.api

data class LogoCandidate(
    val path: String,
    val lang: String,
    val vote: Double
)
