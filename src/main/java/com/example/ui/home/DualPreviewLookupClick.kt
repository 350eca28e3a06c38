package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem

/** Click handler that resolves the preview's id to a media item before forwarding it. */
internal class DualPreviewLookupClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val dualMovie: MovieDualPreviewItem,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        // State holders go in unread, so the lookup can use their values at click time.
        onMediaClick(findOrFallback(allMedia, moviesList, homeData, dualMovie.id))
    }
}
