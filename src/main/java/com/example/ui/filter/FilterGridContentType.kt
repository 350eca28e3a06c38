/*
 * Turns an item-based content type function into an index-based one for a lazy grid.
 */
package com.example.ui.filter

internal fun rememberFilterGridContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    return FilterGridContentType(contentType, items)
}

private class FilterGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
