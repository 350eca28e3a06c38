/*
 * Draws the MediaItem at a list index as a FolderCutoutCard that shows its title and poster URL.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem

internal class FolderItemContent(
    private val items: List<MediaItem>,
    private val onMediaClick: (MediaItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val media = items[index]
        // The MediaClick wrapper is cached per onMediaClick and item, so recomposition reuses it
        // until either one changes.
        FolderCutoutCard(
            title = media.title,
            posterUrl = media.posterUrl,
            onClick = remember(onMediaClick, media) { MediaClick(onMediaClick, media) }
        )
    }
}
