/*
 * Turns a per-item content-type function into an index lookup over any List.
 */
package com.example.ui.search

private class ListItemsContentType<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
