/*
 * Renders one lazy-list row by index as a fixed-size ExactMovieCard, building card data with index
 * + 1 and remembering a click lambda that is rebuilt only when the callback or item changes.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

private class ItemsIndexedItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Positions are one-based, so index 0 is passed as 1.
        val cardData = toCardData(item, index + 1)
        val clickHandler =
            remember(onMediaClick, item) {
                { onMediaClick(item) }
            }
        ExactMovieCard(
            data = cardData,
            onClick = clickHandler,
            cardWidth = 124.dp,
            cardHeight = 200.dp,
        )
    }
}
