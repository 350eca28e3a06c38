package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem

/** Click handler that resolves the box office entry's id to a media item before forwarding it. */
internal class BoxOfficeLookupClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val boxItem: BoxOfficeItem,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        // allMedia is fixed at construction, while both State holders are passed whole so their
        // latest values are reachable.
        onMediaClick(findOrFallback(allMedia, moviesList, homeData, boxItem.id))
    }
}
