package com.example.ui.home

import com.example.model.MediaItem

/**
 * Binds one item to the shared callback, giving each card a no-argument click action.
 */
class MediaClickAction(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {
    override fun invoke() = onMediaClick(item)
}
