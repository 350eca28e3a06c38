/*
 * Renders lazy-list items by index: the class draws a StudioPillCard per StudioItem, and the
 * same-named function returns a lambda drawing a FolderCutoutCard per MediaItem.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.model.MediaItem

class TVNavItemsCContent(
    private val items: List<StudioItem>,
    private val onSearchClick: () -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every pill gets the same onSearchClick, so a click does not say which studio was tapped.
        StudioPillCard(
            studio = items[index],
            onClick = onSearchClick,
        )
    }
}

internal fun TVNavItemsCContent(items: List<MediaItem>, onMediaClick: (MediaItem) -> Unit): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val item = items[i]
    val onClick = remember(onMediaClick, item) { MediaClick(onMediaClick, item) }
    FolderCutoutCard(title = item.title, posterUrl = item.posterUrl, onClick = onClick)
}
