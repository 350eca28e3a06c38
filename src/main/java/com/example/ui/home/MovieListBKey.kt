/*
 * Gives each lazy-list index the key that key computes for the item at that index.
 */
package com.example.ui.home

import com.example.model.MovieCardData

internal class MovieListBKey(
    private val key: (MovieCardData) -> Any,
    private val items: List<MovieCardData>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
