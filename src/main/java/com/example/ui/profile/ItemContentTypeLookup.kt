package com.example.ui.profile

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/** Maps a list index to the content type of the item at that position. */
class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * index must be within items; null means the item has no content type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
