/*
 * Each invoke looks up this card's id through findOrFallback with allMedia, tvList and homeData.
 * It passes the resulting MediaItem to onMediaClick.
 */
package com.example.ui.home

import androidx.compose.runtime.State

import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

private class TvCardOpenAction8(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData>
) : () -> Unit {
    override fun invoke() {
        onMediaClick(findOrFallback(allMedia, tvList, homeData, item.id))
    }
}
