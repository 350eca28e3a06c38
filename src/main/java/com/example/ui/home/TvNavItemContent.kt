/*
 * Renders the row item at one index: reads its card data, remembers a click lambda, then draws
 * ExactMovieCard with both.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.model.MovieCardData
import com.example.ui.components.ExactMovieCard

// Row item: a movie card whose click handler is remembered per item.
internal class TvNavItemContent(
    private val items: List<MovieCardData>,
    private val onMediaClick: (MovieCardData) -> Unit,
    private val allMedia: List<MovieCardData>,
    private val tvList: State<*>,
    private val homeData: State<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or the list lookup throws.
        val item = items[index]
        // Rebuilt only when one of these five keys differs from the last composition, so
        // recompositions reuse one callback.
        val onClick: () -> Unit = androidx.compose.runtime.remember(
            onMediaClick,
            allMedia,
            tvList,
            homeData,
            item
        ) {
            { onMediaClick(item) }
        }
        ExactMovieCard(item, onClick)
    }
}
