/*
 * Pairs a batsman's name with a score held as text, not a number.
 */
package com.example.data.api

data class LiveCricketBatsman(
    val name: String,
    val score: String
)
