/*
 * Maps an index to the content type of the array element at that position.
 */
package com.example.ui.search

internal class SearchArrayItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: Array<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
