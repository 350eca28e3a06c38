/*
 * Renders one cell of the filtered media grid by taking the item at the grid index and building a
 * remembered click handler from the filter state holders and navigation state. It then passes the
 * item and handler to the grid card. The class is itself the item-content function the lazy grid
 * calls for each index, so the constructor captures everything a cell needs.
 */
package com.example.ui.filter

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.model.MediaItem
import com.example.ui.navigation.RustBoxNavigationState

class FilterGridItemContent(
    private val items: List<MediaItem>,
    private val selectedCategoryState: MutableState<String>,
    private val selectedGenreState: MutableState<String>,
    private val selectedCountryState: MutableState<String>,
    private val selectedYearState: MutableState<String>,
    private val selectedSortByState: MutableState<String>,
    private val minRatingState: MutableFloatState,
    private val selectedLanguageState: MutableState<String>,
    private val navState: RustBoxNavigationState,
    private val onMediaClick: (MediaItem, FilterSavedState) -> Unit
) {
    @Composable
    operator fun invoke(lazyGridItemScope: LazyGridItemScope, index: Int) {
        // The index comes from the grid and must lie within items, or the lookup throws.
        val item = items[index]
        // The state holders are keys by identity, not by their current values, so changing a
        // filter value does not rebuild the handler; it is recreated only when a holder, the
        // navigation state, the callback or the item changes.
        val onClick = remember(
            selectedCategoryState,
            selectedGenreState,
            selectedCountryState,
            selectedYearState,
            selectedSortByState,
            minRatingState,
            selectedLanguageState,
            navState,
            onMediaClick,
            item
        ) {
            rememberFilterMediaClickAction(
                navState,
                onMediaClick,
                item,
                selectedCategoryState,
                selectedGenreState,
                selectedCountryState,
                selectedYearState,
                selectedSortByState,
                minRatingState,
                selectedLanguageState
            )
        }
        FilterMovieGridCard(
            item = item,
            onClick = onClick
        )
    }
}
