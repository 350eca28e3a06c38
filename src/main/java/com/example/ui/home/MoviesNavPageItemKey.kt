/*
 * Turns a per-card key function into a lookup by list index.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class MoviesNavPageItemKey(
    private val key: (MovieCardData) -> Any,
    private val items: List<MovieCardData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
