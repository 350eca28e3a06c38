/*
 * Calls the click callback with its stored movie item whenever it is invoked without arguments.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class MovieClick(private val onMediaClick: (MediaItem) -> Unit, private val movie: MediaItem) : Function0<Unit> {
    override fun invoke() = onMediaClick(movie)
}
