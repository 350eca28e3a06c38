/*
 * Maps an index to contentType of the item at that index.
 */
package com.example.ui.home

internal class TvNavItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
