package com.example.ui.ranking

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.model.MediaItem

/**
 * A single row of the ranking list. Asks the view model for the next page
 * once the row is among the last four loaded items.
 */
@Composable
fun LazyItemScope.RankingMovieItemContent(
    index: Int,
    items: List<MediaItem>,
    viewModel: RankingViewModel,
    onMediaClick: (MediaItem) -> Unit,
    onPlayClick: (MediaItem) -> Unit,
    uiState: State<RankingUiState>
) {
    val item = items[index]
    // Threshold uses the state's list, not items; with 10 loaded items, rows 6 to 9 request the
    // next page.
    if (index >= uiState.value.items.size - 4) {
        // Keyed on Unit, so it runs once each time this row enters composition.
        LaunchedEffect(Unit) { viewModel.loadNextPage() }
    }
    val onClick = remember(onMediaClick, item) {
        { onMediaClick(item) }
    }
    val onPlay = remember(onPlayClick, item) {
        { onPlayClick(item) }
    }
    RankingMovieRow(item = item, rank = index + 1, onClick = onClick, onPlay = onPlay)
}
