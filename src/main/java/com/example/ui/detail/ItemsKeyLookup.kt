/*
 * Returns key of items[index] for an index; out-of-range indexes throw.
 */
package com.example.ui.detail

class ItemsKeyLookup(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
