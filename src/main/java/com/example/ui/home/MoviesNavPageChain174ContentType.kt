/*
 * Maps a list index to its item's content type via the given function.
 */
package com.example.ui.home

class MoviesNavPageChain174ContentType(private val contentType: (Any?) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
