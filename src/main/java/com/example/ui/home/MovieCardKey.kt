/*
 * Gives key lookups by list index; this lambda hands the key function both the index and the item.
 */
package com.example.ui.home

import com.example.model.MediaItem
import com.example.model.MovieCardData

private fun MovieCardKey(
    items: List<MediaItem>,
    key: (index: Int, item: MediaItem) -> Any
): (Int) -> Any = { index -> key(index, items[index]) }

/**
 * Only the MovieCardData item reaches the key function.
 */
class MovieCardKey(
    private val key: Function1<MovieCardData, Any?>,
    private val items: List<MovieCardData>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
