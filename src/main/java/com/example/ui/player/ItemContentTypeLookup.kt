/*
 * Turns an item-based content-type function into an index-based one through items[index], which
 * throws for an out-of-range index.
 */
package com.example.ui.player

internal class ItemContentTypeLookup(
        private val contentType: (Any) -> Any?,
        private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
