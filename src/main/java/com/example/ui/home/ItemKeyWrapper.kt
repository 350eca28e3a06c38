/*
 * Turns an item-based key function into an index-based one over the items list.
 */
package com.example.ui.home

internal class ItemKeyWrapper(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
