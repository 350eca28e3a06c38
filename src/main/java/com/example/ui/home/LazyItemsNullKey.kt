/*
 * A function that ignores its item and always returns null.
 */
package com.example.ui.home

private object LazyItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
