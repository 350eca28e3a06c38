/*
 * Composes one numbered row of a lazy collection list for a given index, passes row and play
 * clicks to the callbacks with that row's item, and triggers paging near the end of the list.
 */
package com.example.ui.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State

import com.example.model.MediaItem

internal data class CollectionItemContent(
    private val items: List<MediaItem>,
    private val viewModel: CollectionViewModel,
    private val onMediaClick: (MediaItem) -> Unit,
    private val onPlayClick: (MediaItem) -> Unit,
    private val uiState: State<CollectionUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val itemNumber = index + 1
        // Request the next page once one of the last four rows is composed.
        if (index >= uiState.value.items.lastIndex - 3) {
            // The effect is keyed on Unit, so it requests once each time such a row enters
            // composition; with 20 state items, indices 16 to 19 trigger it.
            LaunchedEffect(Unit) { viewModel.loadNextPage() }
        }
        CollectionMovieRow(
            item = item,
            itemNumber = itemNumber,
            onClick = { onMediaClick(item) },
            onPlayClick = { onPlayClick(item) },
        )
    }
}
