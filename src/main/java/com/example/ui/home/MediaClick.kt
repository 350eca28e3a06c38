/*
 * Turns the callback plus its media item into a no-argument click action.
 */
package com.example.ui.home

import com.example.model.MediaItem

internal class MediaClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val media: MediaItem,
) : () -> Unit {
    override fun invoke() = onMediaClick(media)
}
