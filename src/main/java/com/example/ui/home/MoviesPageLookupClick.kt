/*
 * MovieCardItemContent remembers this as a card's click handler. When invoked, it resolves
 * movie.id via findOrFallback over allMedia, moviesList and homeData, and forwards the MediaItem
 * to onMediaClick.
 */
package com.example.ui.home

import androidx.compose.runtime.State
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

internal class MoviesPageLookupClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val movie: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>
) : Function0<Unit> {
    override fun invoke() {
        onMediaClick(findOrFallback(allMedia, moviesList, homeData, movie.id))
    }
}
