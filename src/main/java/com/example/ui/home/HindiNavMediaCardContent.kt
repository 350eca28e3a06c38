/*
 * Renders one lazy-list entry as an ExactMovieCard built from the MediaItem at that index, with a
 * click callback that passes that item back.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

internal class HindiNavMediaCardContent(
    private val items: List<Any?>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the entry at this index is not a MediaItem.
        val item = items[index] as MediaItem
        ExactMovieCard(
            hindiNavPageToCardData(item),
            remember(onMediaClick, item) { { onMediaClick(item) } },
        )
    }
}
