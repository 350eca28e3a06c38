package com.example.ui.search

/**
 * year is a String here, unlike MusicTrack.releaseYear, which is an Int.
 */
data class RequestMediaPayload(
    val title: String,
    val type: String,
    val year: String,
    val note: String = ""
)
