/*
 * Holds one title's data; id, title, year and posterPath are required, rest default.
 */
package com.example.ui.home

data class TmdbVerifiedEntry(
    val id: Long,
    val isTv: Boolean = false,
    val title: String,
    val year: Int,
    val posterPath: String,
    val backdropPath: String = "",
    val overview: String = "",
    val upstreamId: String = "",
)
