package com.example.ui.home

/** Maps a list index to the content type of the group at that index. */
class ChipContentTypeFunction(
    val contentType: Function1<String, Any?>,
    val items: List<String>
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
