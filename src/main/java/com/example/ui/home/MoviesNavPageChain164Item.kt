/*
 * Renders the movie card at one index of a mixed item list, with a click handler built from the
 * media list, the movies state and the home data state.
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

class MoviesNavPageChain164Item(private val items: List<Any>, private val onMediaClick: (MediaItem) -> Unit, private val allMedia: List<MediaItem>, private val moviesListState: State<List<MediaItem>>, private val homeDataState: State<HomeData?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the entry at this index is not a MovieCardData.
        val data = items[index] as MovieCardData
        // The handler is rebuilt only when a key changes; the State holders themselves are keys,
        // not their current values.
        val movieclick = remember(onMediaClick, allMedia, moviesListState, homeDataState, data) {
            MovieCardLookupClick(onMediaClick, data, allMedia, moviesListState, homeDataState)
        }
        ExactMovieCard(data = data, onClick = movieclick)
    }
}
