/*
 * Resolves the key for an index by reading that List element first.
 */
package com.example.ui.search

private class ListItemsKey<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
