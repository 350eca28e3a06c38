/*
 * Forwards a MediaItem for one MovieCardData to onMediaClick. findOrFallback computes it again on
 * every click, and invoke and onClick share that path.
 */
package com.example.ui.home

import androidx.compose.runtime.State
import com.example.data.api.HomeData
import com.example.model.MediaItem
import com.example.model.MovieCardData

/** Click handler: passes the media matching item.id, or a fallback, to onMediaClick. */
internal class TvCardLookupClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val item: MovieCardData,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) : () -> Unit {
    override fun invoke() = onClick()

    fun onClick() {
        // tvList and homeData are passed as State holders, not their values, while allMedia is the
        // list fixed at construction.
        onMediaClick(findOrFallback(allMedia, tvList, homeData, item.id))
    }
}
