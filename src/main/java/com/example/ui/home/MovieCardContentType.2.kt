package com.example.ui.home

import com.example.model.MovieCardData

class MovieCardContentType(
    private val contentType: Function1<MovieCardData, Any?>,
    private val items: List<MovieCardData>
) : Function1<Int, Any?> {
    /**
     * Gets the content type for the item at this position; throws if index is out of range.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
