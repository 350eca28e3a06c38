package com.example.ui.home

import com.example.model.MediaItem

/**
 * Forwards the captured movie to onMediaClick each time it is invoked.
 */
internal class MovieClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val movie: MediaItem,
) : () -> Unit {
    override fun invoke() = onMediaClick(movie)
}
