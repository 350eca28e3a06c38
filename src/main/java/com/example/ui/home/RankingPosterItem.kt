/*
 * Builds lazy-list item content that draws each media item as a ranked poster card, with clicks
 * passing that item back.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.example.model.MediaItem
import com.example.ui.components.RankingPosterCard

private fun RankingPosterItem(
    items: List<MediaItem>,
    posterCardWidth: Dp,
    onMediaClick: (MediaItem) -> Unit
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items[index]
    RankingPosterCard(
        item = item,
        rank = index + 1,
        cardWidth = posterCardWidth,
        onClick = remember(onMediaClick, item) { { onMediaClick(item) } }
    )
}
