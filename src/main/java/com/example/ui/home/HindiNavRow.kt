/*
 * Lays out one row of a grid of media cards, taking row i from a list of rows. Each item becomes a
 * card in a Box with weight 1. The card's click handler is an ItemClick that is remembered per
 * callback and item. Rows with fewer than three items get weighted spacers, so a card has the same
 * width in every row.
 */
package com.example.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

@Composable
private fun LazyItemScope.HindiNavRow(items: List<List<MediaItem>>, i: Int, onMediaClick: (MediaItem) -> Unit) {
    // Throws IndexOutOfBoundsException when i is outside the range of items.
    val rowItems = items[i]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        rowItems.forEach { item ->
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // remember keeps one ItemClick for each callback and item pair, so recomposition
                // reuses the same onClick instead of creating a new one.
                ExactMovieCard(
                    data = toCardData(item),
                    onClick = remember(onMediaClick, item) { ItemClick(onMediaClick, item) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        // Empty slots keep the cards of a short row at a third of the width.
        repeat(3 - rowItems.size) {
            // With more than three items the count is negative, so repeat runs zero times and the
            // cards share the full width equally.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
