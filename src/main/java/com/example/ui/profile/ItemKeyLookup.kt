package com.example.ui.profile

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/** Maps a list index to the key of the item at that position. */
class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) : Lambda<Any>(1),
    Function1<Int, Any> {
    /**
     * Keys come from the item rather than the position, so they follow reordered items.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
