/*
 * Maps a list index to the key lambda's result for that item.
 */
package com.example.ui.profile

class MovieRequestsItemsKey(private val key: (Any?) -> Any, private val items: List<*>) : ((Int) -> Any?) {
    override operator fun invoke(p1: Int): Any = key(items[p1])
}
