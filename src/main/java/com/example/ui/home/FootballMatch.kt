package com.example.ui.home

/**
 * Scores are nullable strings defaulting to null, so a match may carry no score; stadium falls
 * back to "Main Stadium".
 */
data class FootballMatch(
    val id: String,
    val league: String,
    val homeTeam: String,
    val awayTeam: String,
    val homeLogo: String,
    val awayLogo: String,
    val homeScore: String? = null,
    val awayScore: String? = null,
    val matchStatus: String,
    val timeInfo: String,
    val streamUrl: String,
    val stadium: String = "Main Stadium"
)
