/*
 * Holds one home-screen row's settings: its id, title, optional tabs, rating, vote and age limits,
 * ordering rule, see-all action and style.
 */
package com.example.ui.home

data class HomeSectionSpec(
    val id: String,
    val title: String,
    val tabs: List<SectionTab> = emptyList(),
    val minTmdbRating: Float? = null,
    val minVotes: Int = 300,
    val maxAgeDays: Int? = null,
    val sort: SortRule,
    val allAction: AllAction,
    val style: SectionStyle
)
