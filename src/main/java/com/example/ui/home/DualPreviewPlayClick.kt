package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem

/** Play handler that resolves the preview's id to a media item before forwarding it. */
internal class DualPreviewPlayClick(
    private val onPlayClick: ((MediaItem) -> Unit)?,
    private val dualMovie: MovieDualPreviewItem,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        // Resolves through the same findOrFallback call as the tap handler; only the callback
        // receiving the result differs.
        onPlayClick?.invoke(findOrFallback(allMedia, moviesList, homeData, dualMovie.id))
    }
}
