package com.example.data.api

import com.example.model.MediaItem

/**
 * Only the query is required; didYouMean otherwise stays null and both lists empty. failed tells
 * an empty result of a search that could not be made from one that found nothing.
 */
data class SearchDetailedResult(
    val query: String,
    val didYouMean: String? = null,
    val results: List<MediaItem> = emptyList(),
    val vibeRecommendations: List<MediaItem> = emptyList(),
    val failed: Boolean = false
)
