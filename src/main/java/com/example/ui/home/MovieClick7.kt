/*
 * Bound to a single MovieCardData. Invoking it looks up the card's id with findOrFallback across
 * the three media sources and forwards the found MediaItem to onMediaClick.
 */
package com.example.ui.home

import androidx.compose.runtime.State
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

internal class MovieClick7(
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
