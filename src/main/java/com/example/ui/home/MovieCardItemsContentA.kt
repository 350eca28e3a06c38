/*
 * Draws one movie card for a list position: it takes the MovieCardData at that index, wraps it
 * with the shared media list and state holders in a MovieCardLookupClick, and passes that to
 * ExactMovieCard as its click handler.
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

class MovieCardItemsContentA(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val moviesListState: State<List<MediaItem>>,
    private val homeDataState: State<HomeData?>
    
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
        
    ) {
        val item = items[index]
        // The handler is kept across recompositions until any key changes; the State holders
        // themselves are keys, so new values inside them keep the same handler.
        val onClick = remember(onMediaClick, allMedia, moviesListState, homeDataState, item) {
            MovieCardLookupClick(onMediaClick, item, allMedia, moviesListState, homeDataState)
        }
        ExactMovieCard(
            data = item,
            
            onClick = onClick
        )
    }
}
