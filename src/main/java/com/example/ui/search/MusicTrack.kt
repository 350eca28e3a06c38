/*
 * Holds one music track's data; duration and popularity are Strings, rank defaults to 1 and
 * isPlaying to false.
 */
package com.example.ui.search

data class MusicTrack(
    val id: String,
    val title: String,
    val artist: String,
    val coverUrl: String,
    val duration: String,
    val releaseYear: Int,
    val region: String,
    val genre: String,
    val popularity: String,
    val rank: Int = 1,
    val isPlaying: Boolean = false
)
