/*
 * Renders one lazy-list row from a MovieCardData list: invoke reads the item at index and passes
 * it to ExactMovieCard with a click handler from MovieCardLookupClick.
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

class FirstCardContent(
  private val items: List<MovieCardData>,
  private val onMediaClick: (MediaItem) -> Unit,
  private val allMedia: List<MediaItem>,
  private val moviesList: State<List<MediaItem>>,
  private val homeData: State<HomeData?>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // An index outside items throws here.
    val item = items[index]
    ExactMovieCard(
      item,
      remember(onMediaClick, allMedia, moviesList, homeData, item) {
        MovieCardLookupClick(onMediaClick, item, allMedia, moviesList, homeData)
      },
    )
  }
}
