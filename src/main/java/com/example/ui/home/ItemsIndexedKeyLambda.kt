/*
 * Derives a list key from an index by passing it and items[index] to key.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class ItemsIndexedKeyLambda(
    private val key: (index: Int, item: MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
