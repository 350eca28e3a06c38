/*
 * Sends a "share" user event from the detail screen, carrying the title and the URL that was
 * shared.
 */
package com.example.ui.detail

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

/**
 * Records a share of the active title.
 */
class RecordShareEvent(
    private val context: Context,
    private val shareUrl: String,
    private val activeMedia: MutableState<MediaItem>
) {
    /**
     * The id and title are read from activeMedia when invoked, so a title swapped in by a dub
     * change is the one recorded.
     */
    operator fun invoke() {
        RustBoxApiClient.recordUserEvent(
            context, activeMedia.value.id, "share",
            sourceScreen = "detail",
            metadata = mapOf(
                "title" to activeMedia.value.title,
                "share_url" to shareUrl
            )
        )
    }
}
