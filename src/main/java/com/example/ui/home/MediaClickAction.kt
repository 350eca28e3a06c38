/*
 * A click handler that forwards one fixed media item to a callback.
 */
package com.example.ui.home

import com.example.model.MediaItem

class MediaClickAction(
    private val onMediaClick: (MediaItem) -> Unit,
    private val drama: MediaItem,
) : () -> Unit {
    override fun invoke() {
        onMediaClick(drama)
    }
}
