/*
 * Builds each row's key by applying the supplied function to the index and its item.
 */
package com.example.ui.collection

import com.example.model.MediaItem

internal data class CollectionItemKey(
    private val key: (Int, MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
