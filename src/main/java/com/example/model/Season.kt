/*
 * A season whose title defaults to "Season N", starting with no episodes.
 */
package com.example.model

data class Season(
    val seasonNumber: Int,
    val title: String = "Season $seasonNumber",
    val episodes: List<Episode> = emptyList()
)
