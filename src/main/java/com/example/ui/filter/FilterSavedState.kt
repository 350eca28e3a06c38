package com.example.ui.filter

/**
 * A snapshot of the user's current filter + scroll choices.
 *
 * All fields have defaults so the object can be constructed
 * with any subset of parameters.
 */
data class FilterSavedState(
    val category: String = "Movies",
    val genre: String = "All",
    val country: String = "All",
    val year: String = "All",
    /** Persists the last selected sort option. */
    val sortBy: String = "ForYou",
    /** Minimum rating threshold. */
    val minRating: Float = 0f,
    /** Selected language filter. */
    val language: String = "All",
    /** Persisted first visible item index in the grid for scroll restoration. */
    val scrollIndex: Int = 0,
    /** Persisted first visible item scroll offset for scroll restoration. */
    val scrollOffset: Int = 0
)
