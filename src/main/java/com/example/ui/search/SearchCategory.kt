/*
 * Lists six search categories; beyond MovieSeriesChip's four it adds MUSIC and PEOPLE, and SERIES
 * displays as "Series".
 */
package com.example.ui.search

enum class SearchCategory(val displayName: String) {
    ALL("All"),
    MOVIE("Movie"),
    SERIES("Series"),
    ANIME("Anime"),
    MUSIC("Music"),
    PEOPLE("People")
}
