/*
 * Turns a per-card key function into an index-based one, and an index outside items throws.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class TVNavPageItemKeyLookup3(
    private val key: (MovieCardData) -> Any,
    private val items: List<MovieCardData>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
