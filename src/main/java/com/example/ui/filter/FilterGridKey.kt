/*
 * Turns an item-based key function into an index-based one for a lazy grid.
 */
package com.example.ui.filter

internal fun rememberFilterGridKey(
    key: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    return FilterGridKey(key, items)
}

private class FilterGridKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
