/*
 * Draws one media card for a lazy-list position. The item at that index is converted by toCardData
 * and shown by ExactMovieCard at the fixed card size. The click handler wraps onMediaClick with
 * that item and is remembered per callback and item pair.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard

class TmdbCardItem(
    private val items: List<MediaItem>,
    private val toCardData: (MediaItem) -> MovieCardData,
    private val onMediaClick: (MediaItem) -> Unit,
    private val cardWidth: Dp,
    private val cardHeight: Dp
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        ExactMovieCard(
            data = toCardData(item),
            onClick = remember(onMediaClick, item) { MediaClickAction(onMediaClick, item) },
            cardWidth = cardWidth,
            cardHeight = cardHeight
        )
    }
}
