package com.example.ui.search

/**
 * Only the elements are lowercased, so qLower must already be lowercase to match.
 */
internal class QueryRelevanceComparator<T>(
    private val qLower: String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Both values are cast to String, so any other element type throws ClassCastException.
        return compareValues(
            relevanceRank((a as String).lowercase()),
            relevanceRank((b as String).lowercase())
        )
    }

    // Lower ranks sort first: the pinned suggestion, then prefix matches, then substring matches.
    private fun relevanceRank(s: String): Int = when {
        s == "marvel movies in order" -> -1
        s.startsWith(qLower) -> 0
        s.contains(qLower) -> 1
        else -> 2
    }
}
