/*
 * Sends a "rate" user event from the detail screen for the active title, with its title and star
 * count as metadata.
 */
package com.example.ui.detail

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.api.RustBoxApiClient
import com.example.model.MediaItem

/**
 * Records a star rating for the active title.
 */
class RecordRatingEvent(
    private val context: Context,
    private val stars: Int,
    private val activeMedia: MutableState<MediaItem>
) {
    /**
     * activeMedia is read when invoked, so the event targets the title shown at that moment; stars
     * goes as text, e.g. 4 becomes "4".
     */
    operator fun invoke() {
        RustBoxApiClient.recordUserEvent(
            context, activeMedia.value.id, "rate",
            sourceScreen = "detail",
            metadata = mapOf(
                "title" to activeMedia.value.title,
                "stars" to stars.toString()
            )
        )
    }
}
