/*
 * Maps an index to the key computed for the array element there.
 */
package com.example.ui.search

internal class SearchArrayItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: Array<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
