/*
 * Binds one media item to a play callback, so it can be invoked with no arguments.
 */
package com.example.ui.ranking

import com.example.model.MediaItem

class PlayClickAction(val onPlayClick: (MediaItem) -> Unit, val item: MediaItem) {
    operator fun invoke() {
        onPlayClick(item)
    }
}
