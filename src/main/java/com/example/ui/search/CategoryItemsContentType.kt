/*
 * Maps a list index to the content type of the category stored at that index.
 */
package com.example.ui.search

private class CategoryItemsContentType(
    private val contentType: Function1<SearchCategory, Any?>,
    private val items: Array<SearchCategory>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
