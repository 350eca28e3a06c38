package com.example.data.api

/**
 * The bowler currently bowling in a live match.
 */
data class LiveCricketBowler(
    val name: String
)
