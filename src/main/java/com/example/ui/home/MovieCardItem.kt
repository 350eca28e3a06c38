/*
 * Builds lazy-list item content that draws the item at an index as a fixed-size ExactMovieCard,
 * with clicks passing that item back.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

private fun MovieCardItem(
    items: List<MediaItem>,
    onMediaClick: (MediaItem) -> Unit,
    posterCardWidth: Dp,
    cardHeight: Dp
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items[index]
    ExactMovieCard(
        data = item.toCardData(),
        onClick = remember(onMediaClick, item) { { onMediaClick(item) } },
        cardWidth = posterCardWidth,
        cardHeight = cardHeight
    )
}
