/*
 * Works like animeNavPageCardItemFirst: each index reads items[index] and draws an ExactMovieCard,
 * and the remembered click lambda is rebuilt only when onMediaClick or the item changes.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem
import com.example.ui.components.ExactMovieCard

fun animeNavPageCardItemSecond(
    items: List<MediaItem>,
    onMediaClick: (MediaItem) -> Unit
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val item = items[index]
    ExactMovieCard(
        data = item.toCardData(),
        onClick = remember(onMediaClick, item) { { onMediaClick(item) } }
    )
}
