/*
 * Maps a list index to key applied to the string at that index. An out-of-range index throws.
 */
package com.example.ui.search

class RequestMediaItemKey(private val key: (Any?) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
