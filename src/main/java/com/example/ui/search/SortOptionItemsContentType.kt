/*
 * Maps a list index to the content type of the sort option at that index.
 */
package com.example.ui.search

private class SortOptionItemsContentType(
    private val contentType: Function1<SortOption, Any?>,
    private val items: Array<SortOption>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
