package com.example.ui.home

import com.example.model.MediaItem

private class ItemsIndexedContentTypeLambda(private val items: List<MediaItem>) : (Int) -> Any? {
    // The item is read, but no content type is reported.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside items, as the key lambda does.
        items[index]
        return null
    }
}
