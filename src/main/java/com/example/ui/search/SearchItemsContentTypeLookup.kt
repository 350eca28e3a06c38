/*
 * Maps an index to the content type of the list element at that position.
 */
package com.example.ui.search

internal class SearchItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
