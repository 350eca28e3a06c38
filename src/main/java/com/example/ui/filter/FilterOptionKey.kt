/*
 * Turns an item-based key function into an index-based one for the filter option list.
 */
package com.example.ui.filter

internal fun rememberFilterOptionKey(
    key: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    return FilterOptionKey(key, items)
}

private class FilterOptionKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
