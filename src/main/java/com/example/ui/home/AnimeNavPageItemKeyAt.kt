/*
 * Turns a per-item key function into an index-based lookup over a fixed media list.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class AnimeNavPageItemKeyAt(
    private val key: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
