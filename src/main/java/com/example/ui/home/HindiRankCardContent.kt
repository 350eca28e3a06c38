/*
 * Renders one lazy-list entry as a HindiRankCard for the MediaItem at that index, ranked by its
 * position.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.model.MediaItem

internal class HindiRankCardContent(
    private val items: List<Any?>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index] as MediaItem
        // Rank is one-based, so index 0 shows 1; the click lambda is kept until the callback or
        // the item changes.
        HindiRankCard(
            index + 1,
            item,
            remember(onMediaClick, item) { { onMediaClick(item) } },
        )
    }
}
