/*
 * Describes one match for the home screen: teams, logos, optional scores, status text, stream
 * link, and betting figures that default to zero.
 */
package com.example.ui.home

/**
 * status copies matchStatus only at construction, so copy() with a new matchStatus keeps the old
 * status unless status is also passed, and scores stay null when omitted.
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
    val stadium: String = "Main Stadium",
    // The betting card's figures; a match without them shows its status and zeros.
    val startTime: Long = 0L,
    val status: String = matchStatus,
    val homeOdds: Double = 0.0,
    val drawOdds: Double = 0.0,
    val awayOdds: Double = 0.0,
    val handicap: Int = 0,
    val homeRatio: Double = 0.0,
    val awayRatio: Double = 0.0,
    val isHomeHigher: Boolean = false,
    val isAwayHigher: Boolean = false,
    val overUnderLine: Double = 0.0,
    val overOdds: Double = 0.0,
    val isOverHigher: Boolean = false,
    val playerRatio: Double = 0.0,
    val isPlayerHigher: Boolean = false
)
