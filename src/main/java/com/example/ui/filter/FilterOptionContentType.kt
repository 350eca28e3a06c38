/*
 * Turns an item-based content type function into an index-based one for the filter option list.
 */
package com.example.ui.filter

internal fun rememberFilterOptionContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    return FilterOptionContentType(contentType, items)
}

private class FilterOptionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
