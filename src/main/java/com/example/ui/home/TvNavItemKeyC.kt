/*
 * Looks up the item at an index and returns its key.
 */
package com.example.ui.home

internal class TvNavItemKeyC(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
