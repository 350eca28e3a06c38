package com.example.ui.player

// Maps a list index to the content type of the item at that index.
class IndexedContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Requires 0 <= idx < items.size, else the list lookup throws.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
