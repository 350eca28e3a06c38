/*
 * Gives content-type lookups by list index, both as a lambda factory and as a Function1 class.
 */
package com.example.ui.home

import com.example.model.MediaItem
import com.example.model.MovieCardData

/**
 * Indexes the list, so a bad index throws, but gives null as every type.
 */
private fun MovieCardContentType(items: List<MediaItem>): (Int) -> Any? =
    { index -> items[index]; null }

class MovieCardContentType(
    private val contentType: Function1<MovieCardData, Any?>,
    private val items: List<MovieCardData>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
