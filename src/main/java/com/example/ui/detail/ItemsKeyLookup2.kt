/*
 * Returns key applied to items[index]; an index outside items throws.
 */
package com.example.ui.detail

class ItemsKeyLookup2(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
