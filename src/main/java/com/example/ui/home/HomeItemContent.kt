/*
 * Draws one row of up to three media cards, taken by index from a list already split into rows.
 * Each card has equal weight in a padded, full-width Row and reports a click with its own item.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

private class HomeItemContent(
    private val items: List<List<MediaItem>>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val cardHeight: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry holds one row's items, and the index picks the row.
        val rowDramas = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // For example, a row with two items gets two cards of weight 1, then one weighted
            // Spacer, so each card takes a third of the width left after the 12.dp gaps. A row of
            // three or more gets no Spacer, since a count of zero or below makes repeat do
            // nothing.
            rowDramas.forEach { drama ->
                ExactMovieCard(
                    data = drama.toCardData(),
                    onClick = { onMediaClick(drama) },
                    modifier = Modifier.weight(1f),
                    cardHeight = cardHeight,
                )
            }
            // Fill short rows so every card keeps a third of the width
            repeat(3 - rowDramas.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
