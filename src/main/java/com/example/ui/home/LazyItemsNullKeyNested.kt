/*
 * Always returns null for any item, including a null item.
 */
package com.example.ui.home

private object LazyItemsNullKeyNested : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
