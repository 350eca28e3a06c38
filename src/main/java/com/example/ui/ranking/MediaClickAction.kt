/*
 * Binds one media item to a click callback, so it can be invoked with no arguments.
 */
package com.example.ui.ranking

import com.example.model.MediaItem

class MediaClickAction(val onMediaClick: (MediaItem) -> Unit, val item: MediaItem) {
    operator fun invoke() {
        onMediaClick(item)
    }
}
