/*
 * Draws the MovieCardData at a list index as an ExactMovieCard. Its click handler is a
 * MovieCardLookupClick built from the card, the full media list, the movies-list state and the
 * home-data state.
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

internal class MoviesCardItemContent(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MediaItem) -> Unit,
    private val allMedia: List<MediaItem>,
    private val moviesListDelegate: State<List<MediaItem>>,
    private val homeDataDelegate: State<HomeData?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        // The handler is cached across recompositions and rebuilt only when one of these five keys
        // changes. The State holders themselves are keys, not their current values.
        remember(onMediaClick, allMedia, moviesListDelegate, homeDataDelegate, movie) {
            MovieCardLookupClick(onMediaClick, movie, allMedia, moviesListDelegate, homeDataDelegate)
        }.let { onClick ->
            ExactMovieCard(data = movie, onClick = onClick)
        }
    }
}
