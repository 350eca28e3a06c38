package com.example.data.api

import com.example.model.MediaItem

/**
 * Only the query is required; didYouMean otherwise stays null and both lists empty.
 */
data class SearchDetailedResult(
    val query: String,
    val didYouMean: String? = null,
    val results: List<MediaItem> = emptyList(),
    val vibeRecommendations: List<MediaItem> = emptyList()
)
