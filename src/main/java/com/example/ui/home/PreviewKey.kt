/*
 * Turns a MovieCardData key function into an index-based one over a fixed list.
 */
package com.example.ui.home

import com.example.model.MovieCardData

class PreviewKey(
    private val key: Function1<MovieCardData, Any?>,
    private val items: List<MovieCardData>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
