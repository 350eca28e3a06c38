/*
 * Opens a TV show. Each invoke passes onMediaClick the MediaItem that findOrFallback returns for
 * tvShow.id, with allMedia, tvList and homeData as lookup inputs.
 */
package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

private class TvShowOpenAction(
    private val onMediaClick: (MediaItem) -> Unit,
    private val tvShow: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData>
) : () -> Unit {
    override fun invoke() {
        onMediaClick(findOrFallback(allMedia, tvList, homeData, tvShow.id))
    }
}
