/*
 * Looks up the row at an index and returns the content type the given function assigns to it.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class AnimeNavPageRowContentTypeAt(
    private val contentType: (List<MediaItem>) -> Any?,
    private val items: List<List<MediaItem>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
