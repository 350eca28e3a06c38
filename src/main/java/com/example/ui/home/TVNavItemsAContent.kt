/*
 * Draws the ExactMovieCard for one index of items in a lazy list, giving it a TvCardLookupClick
 * built from the click callback, allMedia, tvList and homeData. Each call reads items[index], so
 * the index must lie within items or it throws.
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

class TVNavItemsAContent(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val tvList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]

        // The click handler is rebuilt only when one of its inputs changes.
        val onClick = remember(onMediaClick, allMedia, tvList, homeData, item) {
            // The State holders, not their current values, are both the remember keys and what the
            // handler receives.
            TvCardLookupClick(
                onMediaClick = onMediaClick,
                item = item,
                allMedia = allMedia,
                tvList = tvList,
                homeData = homeData,
            )
        }

        ExactMovieCard(
            data = item,
            onClick = onClick,
        )
    }
}
