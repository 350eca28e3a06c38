package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

/** Click handler that resolves the card's id to a media item before forwarding it. */
internal class MovieCardLookupClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        // Passes the State holders rather than their values, so the lookup can read current
        // contents at click time, not at construction.
        onMediaClick(findOrFallback(allMedia, moviesList, homeData, item.id))
    }
}
