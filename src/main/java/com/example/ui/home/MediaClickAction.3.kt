package com.example.ui.home

import com.example.model.MediaItem

/**
 * Binds one item to the click callback so invoking needs no arguments.
 */
private class MediaClickAction(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MediaItem
) : () -> Unit {
    override fun invoke() = onMediaClick(item)
}
