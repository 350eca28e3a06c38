/*
 * Binds one MediaItem to onMediaClick, giving a no-argument click handler.
 */
package com.example.ui.profile

import com.example.model.MediaItem

private class MediaClickAction(private val onMediaClick: (MediaItem) -> Unit, private val media: MediaItem) : () -> Unit {
    override fun invoke() {
        onMediaClick(media)
    }

}
