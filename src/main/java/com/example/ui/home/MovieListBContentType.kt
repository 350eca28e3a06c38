/*
 * Looks up the item at index in items and returns whatever contentType yields for it.
 */
package com.example.ui.home

import com.example.model.MovieCardData

internal class MovieListBContentType(
    private val contentType: (MovieCardData) -> Any?,
    private val items: List<MovieCardData>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
