/*
 * Maps an index to the content type of the MovieCardData at that position; an index out of range
 * throws.
 */
package com.example.ui.home

import com.example.model.MovieCardData
import kotlin.jvm.internal.Lambda

class MovieItemsContentType246(private val contentType: (item: MovieCardData) -> Any?, private val items: List<MovieCardData>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int) = contentType(items[index])
}
