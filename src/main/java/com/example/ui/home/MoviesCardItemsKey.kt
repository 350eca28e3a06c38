/*
 * Converts a Number position to Int, then returns what key computes for the item at that index.
 */
package com.example.ui.home

internal class MoviesCardItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(index: Int): Any? = key.invoke(items[index])
}
