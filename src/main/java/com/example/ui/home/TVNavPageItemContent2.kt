/*
 * Serves as a lazy list's composable item content: for each index it reads the card data at that
 * position and draws it as an ExactMovieCard with a remembered click handler.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard
import com.example.model.MediaItem
import com.example.data.api.HomeData

class TVNavPageItemContent2(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The handler is rebuilt only when a key changes, and tvList and homeData are keyed as
        // State holders rather than their current values.
        val onClick = remember(onMediaClick, allMedia, tvList, homeData, item) {
            TvCardLookupClick(onMediaClick, item, allMedia, tvList, homeData)
        }
        ExactMovieCard(item, onClick)
    }
}
