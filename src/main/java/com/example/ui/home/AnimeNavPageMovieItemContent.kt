/*
 * Renders the movie card for the list entry at a given index. The item is mapped to card data, and
 * a click passes that same item back to the caller.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

private class AnimeNavPageMovieItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must lie within items, or the lookup throws.
            val item = items[index]

            ExactMovieCard(
                data = animeNavPageToCardData(item),
                onClick = { onMediaClick(item) },
            )
        }
    }
}
