/*
 * Turns a per-item key function into an index-based lookup over items, always yielding non-null
 * keys.
 */
package com.example.ui.profile

class ItemKeyFunction(
    private val itemKey: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return itemKey(item)
    }
}
