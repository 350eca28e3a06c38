/*
 * Draws one poster card of fixed width and height for the item at a given index, and reports a
 * click on it with that item.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

private class HomeIndexedItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val posterCardWidth: Dp,
    private val cardHeight: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val item = items[index]
        ExactMovieCard(
            data = item.toCardData(),
            onClick = { onMediaClick(item) },
            cardWidth = posterCardWidth,
            cardHeight = cardHeight,
        )
    }
}
