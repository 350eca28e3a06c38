/*
 * Supplies one shared key function that returns null for every option.
 */
package com.example.ui.filter

internal fun rememberFilterOptionNullKey(): (Any?) -> Any? {
    return FilterOptionNullKey
}

private object FilterOptionNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
