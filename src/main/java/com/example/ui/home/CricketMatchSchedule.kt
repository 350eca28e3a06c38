package com.example.ui.home

/**
 * Holds one cricket match's schedule as text, and scoreDetails stays null unless given.
 */
data class CricketMatchSchedule(
    val tournament: String,
    val teams: String,
    val matchTime: String,
    val venue: String,
    val status: String,
    val scoreDetails: String? = null
)
