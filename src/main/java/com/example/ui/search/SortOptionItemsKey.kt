/*
 * Looks up the sort option at an index and returns its key.
 */
package com.example.ui.search

private class SortOptionItemsKey(
    private val key: Function1<SortOption, Any>,
    private val items: Array<SortOption>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
