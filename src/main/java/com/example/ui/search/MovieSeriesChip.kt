/*
 * Four chip options, ALL plus three media kinds; SERIES displays as "TV/Series".
 */
package com.example.ui.search

enum class MovieSeriesChip(val displayName: String) {
    ALL("All"),
    MOVIE("Movie"),
    SERIES("TV/Series"),
    ANIME("Anime"),
}
