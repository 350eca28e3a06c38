/*
 * Turns an item-based content-type function into an index-based one by reading items[p1].
 */
package com.example.ui.player

private class SubtitleContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? = this.contentType(items[p1])
}
