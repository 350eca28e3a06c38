/*
 * Turns a per-episode content-type function into the index-based form a lazy list asks for.
 */
package com.example.ui.detail

import com.example.model.Episode

class EpisodeItemContentType(
    private val contentType: (item: Episode) -> Any?,
    private val items: List<Episode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
