/*
 * Maps a list index to the key that the given function computes for that item.
 */
package com.example.ui.home

class DualPreviewKey(
    private val key: Function1<MovieDualPreviewItem, Any?>,
    private val items: List<MovieDualPreviewItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
