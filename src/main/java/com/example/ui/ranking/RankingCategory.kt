package com.example.ui.ranking

/**
 * One entry of the ranking rail: id keys the cache and the initial selection, label is shown,
 * querySlug is the sub-genre asked of the section data.
 */
data class RankingCategory(
    val id: String,
    val label: String,
    val querySlug: String
)
