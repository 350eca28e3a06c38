/*
 * Builds the per-index body of a lazy list that shows each media item as a folder cutout card.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem

/**
 * The click handler is remembered per callback and item, so recomposition reuses it until either
 * one changes.
 */
internal fun TVNavItemsDContent(items: List<MediaItem>, onMediaClick: (MediaItem) -> Unit): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    val onClick = remember(onMediaClick, item) { MediaClick(onMediaClick, item) }
    FolderCutoutCard(title = item.title, posterUrl = item.posterUrl, onClick = onClick)
}
