/*
 * Lays out one row of up to three media cards, each forwarding its click with the item it shows.
 * Every child, whether card box or spacer, takes weight 1, so the row splits its width into equal
 * slots.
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

@Composable
private fun LazyItemScope.MediaRowItem(list: List<MediaItem>, onMediaClick: (MediaItem) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // With 2 items, one spacer fills the third slot; with more than three, repeat runs zero
        // times and nothing is padded.
        list.forEach { anime ->
            Box(modifier = Modifier.weight(1f)) {
                ExactMovieCard(
                    data = anime.toCardData(),
                    onClick = { onMediaClick(anime) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        // Fill the remaining slots so a short row keeps the same card widths
        repeat(3 - list.size) { Spacer(modifier = Modifier.weight(1f)) }
    }
}
