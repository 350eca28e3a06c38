package com.example.ui.home

import com.example.model.MediaItem

/**
 * Forwards the captured item to onMediaClick each time it is invoked.
 */
internal class ItemClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() = onMediaClick(item)
}
