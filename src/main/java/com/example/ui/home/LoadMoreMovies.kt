/*
 * Grows the visible movie list in 12-item pages. While loaded items outnumber those shown, it only
 * bumps the page count. Otherwise it fetches the next 36-item API page and merges it, and an empty
 * page stops further fetches.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

/** Reveals another local page first; fetches the next API page once local items run out. */
internal suspend fun loadMoreMovies(
    sortedFilteredMovies: List<MediaItem>,
    shouldLoadMoreMovies: State<Boolean>,
    moviesPageCount: MutableIntState,
    isFetchingMoreMovies: MutableState<Boolean>,
    hasMoreMoviesApi: MutableState<Boolean>,
    apiMoviePage: MutableIntState,
    selectedMovieSort: MutableState<CatalogSortOption>,
    extraMovies: MutableState<List<MediaItem>>,
) {
    if (!shouldLoadMoreMovies.value) return
    // Example: 2 pages show 24 items; with 30 sorted items, 24 < 30, so page 3 is revealed without
    // a request.
    if (moviesPageCount.intValue * 12 < sortedFilteredMovies.size) {
        moviesPageCount.intValue++
        return
    }
    if (isFetchingMoreMovies.value || !hasMoreMoviesApi.value) return

    isFetchingMoreMovies.value = true
    try {
        val nextPage = apiMoviePage.intValue + 1
        val sortVal = selectedMovieSort.value.apiSortValue
        val fresh = RustBoxApiClient.fetchCategoryFeed("movies", nextPage, 36, sortVal)
        if (fresh.isNotEmpty()) {
            // Merging drops repeated ids and keeps the first copy of each.
            extraMovies.value = (extraMovies.value + fresh).distinctBy { it.id }
            apiMoviePage.intValue = nextPage
            moviesPageCount.intValue++
        } else {
            hasMoreMoviesApi.value = false
        }
    } catch (_: Exception) {
    } finally {
        // This runs in finally, so a failed fetch doesn't block later loads.
        isFetchingMoreMovies.value = false
    }
}
