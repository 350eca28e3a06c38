/*
 * Maps an index to the key computed for the list element there.
 */
package com.example.ui.search

internal class SearchItemsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
