/*
 * Gives the lazy-list key for a position by passing the index and its media item to key.
 */
package com.example.ui.home

import com.example.model.MediaItem

class TmdbItemKey(
    private val key: (Int, MediaItem) -> Any,
    private val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
