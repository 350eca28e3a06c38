/*
 * Renders the studio entry at an index as a pill card; tapping it calls the search callback.
 */
package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MoviesNavPageChain174Studio(private val items: List<Any>, private val onSearchClick: Function0<Unit>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if that entry is not a StudioItem.
        val studio: StudioItem = items[index] as StudioItem
        StudioPillCard(studio = studio, onClick = onSearchClick)
    }
}
