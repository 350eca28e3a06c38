/*
 * Click callback that plays a request's matched media, trying RustBoxRepository first and then
 * RustBoxLocalDatabase for the full MediaItem.
 */
package com.example.ui.profile

import com.example.data.MovieRequestEntry
import com.example.data.RustBoxLocalDatabase
import com.example.data.RustBoxRepository
import com.example.model.MediaItem

class MovieRequestPlayClick(
    private val req: MovieRequestEntry,
    private val onPlayMedia: (MediaItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        val matchedId = req.matchedMediaId
        // A request with no matched id, or one that neither lookup finds, makes the tap do
        // nothing.
        if (matchedId != null) {
            // Find full MediaItem if possible
            val item = RustBoxRepository.getMediaById(matchedId) ?: RustBoxLocalDatabase.getMediaById(matchedId)
            if (item != null) {
                onPlayMedia(item)
            }
        }
    }
}
