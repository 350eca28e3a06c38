/*
 * Maps a list index to its item's key through the supplied key function.
 */
package com.example.ui.home

class MoviesNavPageChain170Key(private val key: (Any?) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
