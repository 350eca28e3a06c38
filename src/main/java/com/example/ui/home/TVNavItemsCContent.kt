package com.example.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Every studio pill runs the same search action, whichever studio is clicked.
 */
class TVNavItemsCContent(
    private val items: List<StudioItem>,
    private val onSearchClick: () -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        StudioPillCard(
            studio = items[index],
            onClick = onSearchClick,
        )
    }
}
