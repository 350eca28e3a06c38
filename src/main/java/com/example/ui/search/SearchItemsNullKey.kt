/*
 * Key function for list-backed items that ignores its argument and returns null.
 */
package com.example.ui.search

internal object SearchItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?) = null
}
