/*
 * Maps a list index to the key computed for the item there.
 */
package com.example.ui.profile

class WatchHistoryItemsKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
