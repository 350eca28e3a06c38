/*
 * Maps a row index to the content type that the supplied function gives that row of media items.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class AnimeNavPageRowContentType(
    private val contentType: (List<MediaItem>) -> Any?,
    private val items: List<List<MediaItem>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
