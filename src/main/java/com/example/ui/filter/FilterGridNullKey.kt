/*
 * Supplies one shared key function that returns null for every item.
 */
package com.example.ui.filter

internal fun rememberFilterGridNullKey(): (Any?) -> Any? {
    return FilterGridNullKey
}

private object FilterGridNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
