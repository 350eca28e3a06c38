/*
 * A key function that returns null for any item.
 */
package com.example.ui.home

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
