/*
 * Builds the click handler for one media item in the filter grid. On a click, it copies the
 * current filter selections and the grid's scroll position into a saved state and passes that,
 * with the item, to onMediaClick. It holds the state objects themselves rather than their values,
 * so one instance built during composition still sees selections changed later. Nothing is read
 * until the click happens.
 */
package com.example.ui.filter

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.model.MediaItem
import com.example.ui.navigation.RustBoxNavigationState

internal fun rememberFilterMediaClickAction(
    navState: RustBoxNavigationState,
    onMediaClick: (MediaItem, FilterSavedState) -> Unit,
    movie: MediaItem,
    selectedCategoryDelegate: MutableState<String>,
    selectedGenreDelegate: MutableState<String>,
    selectedCountryDelegate: MutableState<String>,
    selectedYearDelegate: MutableState<String>,
    selectedSortByDelegate: MutableState<String>,
    minRatingDelegate: MutableFloatState,
    selectedLanguageDelegate: MutableState<String>,
): () -> Unit {
    return FilterMediaClickAction(
        navState,
        onMediaClick,
        movie,
        selectedCategoryDelegate,
        selectedGenreDelegate,
        selectedCountryDelegate,
        selectedYearDelegate,
        selectedSortByDelegate,
        minRatingDelegate,
        selectedLanguageDelegate,
    )
}

private class FilterMediaClickAction(
    private val navState: RustBoxNavigationState,
    private val onMediaClick: (MediaItem, FilterSavedState) -> Unit,
    private val movie: MediaItem,
    private val selectedCategoryDelegate: MutableState<String>,
    private val selectedGenreDelegate: MutableState<String>,
    private val selectedCountryDelegate: MutableState<String>,
    private val selectedYearDelegate: MutableState<String>,
    private val selectedSortByDelegate: MutableState<String>,
    private val minRatingDelegate: MutableFloatState,
    private val selectedLanguageDelegate: MutableState<String>,
) : () -> Unit {
    /**
     * Every value is read here, at click time, so the saved state matches the screen at the moment
     * of the tap, not when the handler was built.
     */
    override fun invoke() {
        val savedState = FilterSavedState(
            category = selectedCategoryDelegate.value,
            genre = selectedGenreDelegate.value,
            country = selectedCountryDelegate.value,
            year = selectedYearDelegate.value,
            sortBy = selectedSortByDelegate.value,
            minRating = minRatingDelegate.floatValue,
            language = selectedLanguageDelegate.value,
            scrollIndex = navState.filterGridState.firstVisibleItemIndex,
            scrollOffset = navState.filterGridState.firstVisibleItemScrollOffset
        )
        onMediaClick(movie, savedState)
    }
}
