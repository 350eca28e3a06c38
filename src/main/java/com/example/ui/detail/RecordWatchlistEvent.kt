/*
 * Sends a watchlist user event from the detail screen, with the event name chosen by the added
 * flag.
 */
package com.example.ui.detail

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

/**
 * Records watchlist_add / watchlist_remove for the active title.
 */
class RecordWatchlistEvent(
    private val context: Context,
    private val added: Boolean,
    private val activeMedia: MutableState<MediaItem>
) {
    /**
     * added true sends "watchlist_add" and false sends "watchlist_remove"; only the title goes
     * into metadata.
     */
    operator fun invoke() {
        RustBoxApiClient.recordUserEvent(
            context, activeMedia.value.id,
            if (added) "watchlist_add" else "watchlist_remove",
            sourceScreen = "detail",
            metadata = mapOf("title" to activeMedia.value.title)
        )
    }
}
