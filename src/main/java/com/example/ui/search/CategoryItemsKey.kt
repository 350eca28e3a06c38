/*
 * Maps a list index to the key of the category at that index.
 */
package com.example.ui.search

private class CategoryItemsKey(
    private val key: Function1<SearchCategory, Any>,
    private val items: Array<SearchCategory>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
