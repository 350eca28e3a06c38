/*
 * Holds one search filter selection; every field defaults, with "All" for region, genre and year.
 */
package com.example.ui.search

data class SearchFilterState(
    val category: SearchCategory = SearchCategory.ALL,
    val region: String = "All",
    val genre: String = "All",
    val year: String = "All",
    val sortBy: SortOption = SortOption.NEWEST_FIRST
)
