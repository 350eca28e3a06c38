/*
 * Lays out one grid row of up to three media cards for a lazy list entry. The entry at the given
 * index supplies the row's items. Each card gets an equal weighted share of the row width, and a
 * click passes the tapped item back to the caller.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

internal class AnimeNavPageRowContent(
    private val items: List<List<MediaItem>>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // Each element of items is the whole content of one row, so the index selects a row,
            // not a single card.
            val rowItems = items[index]

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (item in rowItems) {
                    // Wrapping each card in a weighted Box makes its width come from the row
                    // rather than from the card's own content.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        ExactMovieCard(
                            data = animeNavPageToCardData(item),
                            onClick = { onMediaClick(item) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
                // Fill the empty slots of a short row so every card keeps the same width
                repeat(3 - rowItems.size) {
                    // Example: a row of two items adds one spacer, so three equal weights give
                    // each card a third of the width. With more than three items the count is
                    // negative and repeat adds nothing.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
