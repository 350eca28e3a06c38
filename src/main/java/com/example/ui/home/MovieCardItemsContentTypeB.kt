/*
 * Maps a list index to the content type of the item at that index, using the supplied per-item
 * function.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class MovieCardItemsContentTypeB(
    private val contentType: (MovieCardData) -> Any?,
    private val items: List<MovieCardData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
