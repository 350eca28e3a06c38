/*
 * Composable that fills UniversalCategoryNavPage with a fixed "kids" key, title, subtitle and six
 * genre chips starting with "All". It passes the media-click and search callbacks and the modifier
 * through unchanged.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.model.MediaItem

@Composable
fun KidsNavPage(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    UniversalCategoryNavPage(
        categoryKey = "kids",
        categoryTitle = "Kids & Family Movies",
        subtitle = "Family-safe animated films, adventures & cartoons",
        chipList = listOf("All", "Animation", "Family", "Adventure", "Comedy", "Fantasy"),
        onMediaClick = onMediaClick,
        onSearchClick = onSearchClick,
        modifier = modifier
    )
}
