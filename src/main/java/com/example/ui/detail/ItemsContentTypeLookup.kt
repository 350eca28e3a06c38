/*
 * Returns contentType of items[index] for an index; out-of-range indexes throw.
 */
package com.example.ui.detail

class ItemsContentTypeLookup(
    val contentType: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
