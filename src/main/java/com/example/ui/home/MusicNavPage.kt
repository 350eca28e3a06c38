/*
 * Shows the music category page by passing a fixed key, title, subtitle and chip labels, along
 * with the caller's callbacks and modifier, to the shared category page.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.model.MediaItem

@Composable
fun MusicNavPage(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
// Chip labels in display order.
val tabs = listOf("All", "Music", "Musical", "Live Concert", "Pop", "Rock")
    UniversalCategoryNavPage(
        categoryKey = "music",
        categoryTitle = "Music & Concerts",
        subtitle = "Live concerts, soundtrack recordings & musical shows",
        chipList = tabs,
        onMediaClick = onMediaClick,
        onSearchClick = onSearchClick,
        modifier = modifier
    )
}
