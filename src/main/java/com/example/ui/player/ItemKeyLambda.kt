/*
 * Turns an item-based key function into an index-based one by looking up the episode at that
 * index.
 */
package com.example.ui.player

import com.example.model.Episode

internal class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val episodes: List<Episode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(episodes[index])
    }
}
