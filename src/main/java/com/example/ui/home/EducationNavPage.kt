/*
 * Shows the education category by giving UniversalCategoryNavPage a fixed key, title, subtitle and
 * genre chip list, along with the caller's click handlers and modifier.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.model.MediaItem

@Composable
fun EducationNavPage(
    onMediaClick: (MediaItem) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The chip labels are passed in this order, with "All" first.
    val genres = listOf("All", "Documentary", "Biography", "History", "Science", "Nature")
    UniversalCategoryNavPage(
        categoryKey = "education",
        categoryTitle = "Education & Documentaries",
        subtitle = "Knowledge, historical chronicles, biography & nature",
        chipList = genres,
        onMediaClick = onMediaClick,
        onSearchClick = onSearchClick,
        modifier = modifier
    )
}
