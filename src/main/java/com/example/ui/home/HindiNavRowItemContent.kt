/*
 * Renders one lazy-list entry that holds a list of MediaItems as cards side by side, each weighted
 * equally, with spacers padding the row out to three columns.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

internal class HindiNavRowItemContent(
    private val items: List<Any?>,
    private val onMediaClick: (MediaItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast only checks that the entry is a List, so a non-MediaItem element fails later,
        // when the loop reads it.
        @Suppress("UNCHECKED_CAST")
        val row = items[index] as List<MediaItem>
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            for (item in row) {
                // Equal weights split the width left after the 10dp gaps evenly among cards and
                // spacers.
                Box(modifier = Modifier.weight(1f)) {
                    ExactMovieCard(
                        hindiNavPageToCardData(item),
                        remember(onMediaClick, item) { { onMediaClick(item) } },
                        Modifier.fillMaxWidth(),
                    )
                }
            }
            // Empty slots keep short rows at three equal-width columns.
            repeat(3 - row.size) {
                // A two-item row gets one spacer; rows of three or more get none, because repeat
                // runs zero times for counts below one.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
