/*
 * Builds an index's key by passing the index and its element to the key function.
 */
package com.example.ui.home

private class IndexedItemKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
