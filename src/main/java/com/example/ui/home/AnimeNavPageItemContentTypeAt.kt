/*
 * Adapts a per-item content-type function into an index lookup over a fixed media list.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class AnimeNavPageItemContentTypeAt(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
