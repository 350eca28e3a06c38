/*
 * Turns a per-item key function into one that takes an index; indices outside items throw.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class MovieCardItemsKeyB(
    private val key: (MovieCardData) -> Any,
    private val items: List<MovieCardData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
