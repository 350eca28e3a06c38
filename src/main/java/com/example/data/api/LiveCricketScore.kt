/*
 * Holds one live cricket match snapshot: status, title, score, current batsmen and current bowler.
 */
package com.example.data.api

data class LiveCricketScore(
    val status: String,
    val title: String,
    val score: String,
    val currentBatsmen: List<LiveCricketBatsman>,
    val currentBowler: LiveCricketBowler
)
