/*
 * Movie-card click action. On invoke, findOrFallback maps item.id to a MediaItem using allMedia,
 * moviesList and homeData, and onMediaClick receives that MediaItem.
 */
package com.example.ui.home

import androidx.compose.runtime.State
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

internal class MovieClick5(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>
) : Function0<Unit> {
    override fun invoke() {
        onMediaClick(findOrFallback(allMedia, moviesList, homeData, item.id))
    }
}
