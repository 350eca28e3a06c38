/*
 * Holds a fixed MediaItem and hands it to onMediaClick whenever invoked.
 */
package com.example.ui.home

import com.example.model.MediaItem

/** Click handler: passes media to onMediaClick. */
internal class TVNavPageMediaClick12(
    private val onMediaClick: (MediaItem) -> Unit,
    private val media: MediaItem,
) : () -> Unit {
    /**
     * Calling the object as a function runs onClick.
     */
    override fun invoke() = onClick()

    fun onClick() {
        onMediaClick(media)
    }
}
