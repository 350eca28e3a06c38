package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard

/**
 * Index i must lie within items. The remember keys are the State holders, not their values, so
 * value changes alone keep the same click handler.
 */
internal fun TVNavItemsAContent(items: List<MovieCardData>, onMediaClick: (MovieCardData) -> Unit, allMedia: List<Any>, tvList: State<List<MovieCardData>>, homeData: State<TVHomeData?>): @Composable LazyItemScope.(Int) -> Unit = { i ->
    val data = items[i]
    val onClick = remember(onMediaClick, allMedia, tvList, homeData, data) { MovieCardClickA(onMediaClick, data, allMedia, tvList, homeData) }
    ExactMovieCard(data = data, onClick = onClick)
}
