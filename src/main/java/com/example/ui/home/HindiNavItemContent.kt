/*
 * Turns the list entry at an index into card data and shows it with a click handler bound to that
 * entry.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

// Renders one media item of the list as a movie card.
private class HindiNavItemContent(
    private val items: List<Any?>,
    private val onMediaClick: (MediaItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the entry is not a MediaItem.
        val item = items[index] as MediaItem
        val data = item.toCardData()
        // Remembered so the handler changes only when the callback or item changes.
        val onClick = remember(onMediaClick, item) { { onMediaClick(item) } }
        ExactMovieCard(
            data,
            onClick
        )
    }
}
