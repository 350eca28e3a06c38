/*
 * Zero-argument handler: invoking it or calling click gives the card's id, allMedia and both State
 * holders to findOrFallback, then forwards its result to onMediaClick.
 */
package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

private class MovieCardLookupClickF(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = click()

    fun click() {
        onMediaClick(findOrFallback(allMedia, moviesList, homeData, item.id))
    }
}
