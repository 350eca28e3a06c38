/*
 * Maps a list index to the key of the episode at that index.
 */
package com.example.ui.detail

import com.example.model.Episode

class EpisodeItemKey(
    private val key: (item: Episode) -> Any,
    private val items: List<Episode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
