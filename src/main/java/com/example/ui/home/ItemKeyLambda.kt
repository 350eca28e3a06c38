/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.example.ui.home

class ItemKeyLambda(val key: (Any) -> Any, val items: List<Any>)
    : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
