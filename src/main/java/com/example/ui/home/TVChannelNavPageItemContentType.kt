/*
 * Turns a list index into its item's content type through a given function.
 */
package com.example.ui.home

class TVChannelNavPageItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
