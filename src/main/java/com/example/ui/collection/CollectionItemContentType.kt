/*
 * Gives every row a null content type, so all rows share one type.
 */
package com.example.ui.collection

import com.example.model.MediaItem

internal data class CollectionItemContentType(
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
