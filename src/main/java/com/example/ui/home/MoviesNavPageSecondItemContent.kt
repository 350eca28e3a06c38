/*
 * Draws one card of a lazy list by index. It takes the card data from the captured list, builds a
 * click handler from the callbacks, media list and state holders, and passes both to
 * ExactMovieCard.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.MediaItem
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard
import com.example.data.api.HomeData

class MoviesNavPageSecondItemContent(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val moviesList: State<List<MediaItem>>,
    private val homeData: State<HomeData?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or List.get throws.
        val data = items[index]
        // The handler is rebuilt only when one of these five keys changes; the State holders
        // themselves are keys, not their current values.
        val click = remember(onMediaClick, allMedia, moviesList, homeData, data) {
            MovieCardLookupClick(onMediaClick, data, allMedia, moviesList, homeData)
        }
        ExactMovieCard(data, click)
    }
}
