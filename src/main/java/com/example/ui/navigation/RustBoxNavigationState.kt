/*
 * Keeps UI state in one object that lives for the whole process, so it outlasts any single screen:
 * whether search is active, the chosen home tab, scroll positions for the home and search lists
 * and grids, and the search query, results, paging and filters. The plain vars are not Compose
 * state, so writing them does not by itself trigger recomposition.
 */
package com.example.ui.navigation

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import com.example.model.MediaItem
import com.example.ui.search.SearchFilterState

object RustBoxNavigationState {
    var isSearchActive = false

    // Home category tabs state
    var lastActiveHomeTabIndex = 0
    var lastActiveHomeTab = "Trending"

    // Home category tabs scroll states
    val trendingListState = LazyListState()
    val moviesListState = LazyListState()
    val tvListState = LazyListState()
    val animeListState = LazyListState()
    val filterGridState = LazyGridState()

    // Search fields state
    var searchQuery = ""
    var submittedQuery = ""
    var searchResults = emptyList<MediaItem>()
    var searchPage = 1
    var searchHasMore = true
    var searchGenreFilter = "All"
    var searchTypeFilter = "All"
    var searchFilters: SearchFilterState? = null
    var lastActiveSearchTab = "ALL"

    val searchGridState = LazyGridState()
    val searchListState = LazyListState()

    /**
     * Puts every search var and isSearchActive back to its starting value, but leaves the scroll
     * states and the home tab fields as they are.
     */
    fun clearSearch() {
        searchQuery = ""
        submittedQuery = ""
        isSearchActive = false
        searchResults = emptyList()
        searchPage = 1
        searchHasMore = true
        searchGenreFilter = "All"
        searchTypeFilter = "All"
        searchFilters = null
        lastActiveSearchTab = "ALL"
    }
}
