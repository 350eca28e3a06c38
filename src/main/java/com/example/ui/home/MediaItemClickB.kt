/*
 * Zero-argument handler that, when invoked, passes its fixed media item to onMediaClick.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class MediaItemClickB(
    private val onMediaClick: (MediaItem) -> Unit,
    private val media: MediaItem,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        onMediaClick(media)
    }
}
