/*
 * Renders one row of a lazy list: the element at the given index is a group of media items. Each
 * item is drawn as a fixed-size card in an equal-weight slot, and weighted spacers fill the empty
 * slots up to three. Clicking a card passes its item to the click callback.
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

internal class ItemContent(
    private val items: List<*>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a list of MediaItem; the cast checks only that it is a
        // list, so a wrong element type fails later inside forEach.
        val rowGroup = items[index] as List<MediaItem>
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With two items, this gives two weight-1 boxes and then one spacer, so each card gets
            // a third of the row width after the 10 dp gaps.
            rowGroup.forEach { item ->
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    val data = item.toCardData()
                    ExactMovieCard(
                        data = data,
                        onClick = { onMediaClick(item) },
                        modifier = Modifier.fillMaxWidth(),
                        cardWidth = 124.dp,
                        cardHeight = 200.dp,
                    )
                }
            }
            // Pad incomplete rows so every card keeps a third of the width
            repeat(3 - rowGroup.size) { Spacer(Modifier.weight(1f)) }
        }
    }
}
