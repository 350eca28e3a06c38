/*
 * Turns a per-card content-type function into an index-based one by reading the card at that
 * index.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class TVNavPageItemContentTypeLookup2(
    private val contentType: (MovieCardData) -> Any?,
    private val items: List<MovieCardData>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
