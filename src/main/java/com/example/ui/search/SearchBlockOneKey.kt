/*
 * Turns an index into key(items[index]), the key of that list item.
 */
package com.example.ui.search

internal class SearchBlockOneKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
