/*
 * Binds one media item to a click callback as a no-argument action.
 */
package com.example.ui.home

import com.example.model.MediaItem

internal class AnimeClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val anime: MediaItem,
) : () -> Unit {
    override fun invoke() = onMediaClick(anime)
}
