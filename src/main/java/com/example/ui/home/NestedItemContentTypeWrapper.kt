/*
 * Maps an index to its item in items, then returns that item's content type.
 */
package com.example.ui.home

internal class NestedItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
