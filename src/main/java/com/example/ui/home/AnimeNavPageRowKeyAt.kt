/*
 * Provides a lazy list key by index by applying the key function to that row's items.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class AnimeNavPageRowKeyAt(
    private val key: (List<MediaItem>) -> Any?,
    private val items: List<List<MediaItem>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
