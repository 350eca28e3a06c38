/*
 * Converts a Number position to Int, then returns what contentType gives for the item at that
 * index.
 */
package com.example.ui.home

internal class FolderItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // A non-Number argument fails this cast, and 2.9 truncates to index 2.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
