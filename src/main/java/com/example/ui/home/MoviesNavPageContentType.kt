/*
 * Turns a per-card content-type function into a lookup by list index over a fixed card list.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class MoviesNavPageContentType(
    private val contentType: (MovieCardData) -> Any?,
    private val items: List<MovieCardData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
