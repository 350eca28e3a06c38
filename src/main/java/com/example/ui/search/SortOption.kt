/*
 * Defines nine sort choices for results, each pairing a readable label with a separate short
 * lowercase key; the year options come as a descending and ascending pair.
 */
package com.example.ui.search

enum class SortOption(val displayName: String, val apiSortKey: String) {
    MOST_RELEVANT("Most Relevant", "relevant"),
    NEWEST_FIRST("Newest first", "newest"),
    OLDEST_FIRST("Oldest first", "oldest"),
    HIGHEST_RATED("Highest rated", "rating"),
    TITLE_A_Z("Title (A to Z)", "a-z"),
    TITLE_Z_A("Title (Z to A)", "z-a"),
    YEAR_DESC("Release year: descending", "year_desc"),
    YEAR_ASC("Release year: ascending", "year_asc"),
    RECENTLY_ADDED("Recently added", "recently_added")
}
