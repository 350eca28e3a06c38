/*
 * Maps a list index to contentType applied to the string at that index. An out-of-range index
 * throws.
 */
package com.example.ui.search

class RequestMediaItemContentType(private val contentType: (Any?) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
