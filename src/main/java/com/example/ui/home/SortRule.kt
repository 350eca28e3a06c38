/*
 * Lists the rules by which a section can order its items.
 */
package com.example.ui.home

enum class SortRule {
    LATEST_90_DAYS,
    RATING_GATED_8,
    PAKISTAN_FIRST,
    BOLLYWOOD_FIRST,
    BY_YEAR_NEWEST,
    BY_RATING,
    PERSONALIZED_BEHAVIOR
}
