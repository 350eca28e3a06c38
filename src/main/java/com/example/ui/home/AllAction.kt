package com.example.ui.home

interface AllAction {

    /**
     * Defaults select Movie with All genre and language; country and sortOrder default to null.
     */
    data class Filter(
        val category: String = "Movie",
        val genre: String = "All",
        val language: String = "All",
        val country: String? = null,
        val sortOrder: String? = null
    ) : AllAction

    data class Collection(val collectionId: String) : AllAction

    data class Ranking(val type: String, val categoryId: String? = null) : AllAction

    data object ContinueWatching : AllAction

    data object None : AllAction
}
