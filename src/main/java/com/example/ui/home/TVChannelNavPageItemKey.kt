/*
 * Turns a list index into its item's key through a given key function.
 */
package com.example.ui.home

class TVChannelNavPageItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
