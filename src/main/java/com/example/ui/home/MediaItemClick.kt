package com.example.ui.home

import com.example.model.MediaItem

/** Click handler that forwards the given media item. */
private class MediaItemClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val media: MediaItem,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        // The item is fixed at construction; no lookup happens on click.
        onMediaClick(media)
    }
}
