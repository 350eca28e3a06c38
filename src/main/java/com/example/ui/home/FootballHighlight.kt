/*
 * Holds one highlight clip's display text, and streamUrl falls back to a fixed HLS playlist when
 * omitted.
 */
package com.example.ui.home

data class FootballHighlight(
    val title: String,
    val duration: String,
    val league: String,
    val thumbnail: String,
    val date: String,
    val streamUrl: String = "https://tvsen6.aynaott.com/zv68oqPDu7MZZwmHhRxt/tracks-v1a1/mono.ts.m3u8"
)
