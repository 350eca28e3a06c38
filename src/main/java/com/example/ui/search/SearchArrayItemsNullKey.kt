/*
 * Key function for array-backed items that ignores its argument and returns null.
 */
package com.example.ui.search

internal object SearchArrayItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?) = null
}
