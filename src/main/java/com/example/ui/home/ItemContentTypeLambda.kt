/*
 * Maps a list index to the content type of the item at that index.
 */
package com.example.ui.home

class ItemContentTypeLambda(val contentType: (Any) -> Any?, val items: List<Any>)
    : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
