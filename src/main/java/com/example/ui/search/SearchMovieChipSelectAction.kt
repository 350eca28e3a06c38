package com.example.ui.search

import androidx.compose.runtime.MutableState
import com.example.ui.navigation.RustBoxNavigationState

/**
 * Selects a Movie/Series chip and remembers its label as the search type filter.
 */
internal class SearchMovieChipSelectAction(
    private val chip: MovieSeriesChip,
    private val selectedMovieSeriesChip: MutableState<MovieSeriesChip?>
) : () -> Unit {
    override fun invoke() {
        selectedMovieSeriesChip.value = chip
        RustBoxNavigationState.searchTypeFilter = chip.displayName
    }
}
