/*
 * Lists the search result tabs, each with its on-screen label.
 */
package com.example.ui.search

enum class SearchTab(val displayName: String) {
    ALL("All"),
    MOVIE_SERIES("Movie/Series"),
    MUSIC("Music"),
    PEOPLE("People")
}
