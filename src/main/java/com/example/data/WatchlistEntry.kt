/*
 * Immutable record of one saved title; rating, year and type default when omitted.
 */
package com.example.data

data class WatchlistEntry(
    val mediaId: String,
    val title: String,
    val posterUrl: String,
    val rating: Double = 0.0,
    val year: Int = 0,
    val type: String = "MOVIE"
)
