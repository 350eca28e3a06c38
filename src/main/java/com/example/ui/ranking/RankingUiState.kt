/*
 * Immutable snapshot of the ranking screen; each row compares its index with items.size to decide
 * when to request the next page.
 */
package com.example.ui.ranking

import com.example.model.MediaItem

/**
 * Defaults describe a state that is still loading, with no items, no categories and no error
 * message.
 */
data class RankingUiState(
    val type: String = "movie",
    val title: String = "Ranking",
    val categories: List<RankingCategory> = emptyList(),
    val selectedIndex: Int = 0,
    val items: List<MediaItem> = emptyList(),
    val sortOption: String = "Release",
    val isLoading: Boolean = true,
    val isPaging: Boolean = false,
    val hasReachedEnd: Boolean = false,
    val errorMessage: String? = null
)
