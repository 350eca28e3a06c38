package com.example.ui.home

import com.example.model.MediaItem

class TmdbItemContentType(
    private val items: List<MediaItem>
) : (Int) -> Any? {
    // All items share the same (null) content type.
    override fun invoke(index: Int): Any? {
        // This read still throws for an index outside items.
        val item = items[index]
        return null
    }
}
