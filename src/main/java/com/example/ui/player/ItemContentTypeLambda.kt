/*
 * Turns an item-based content-type function into an index-based one by looking up the episode at
 * that index.
 */
package com.example.ui.player

import com.example.model.Episode

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val episodes: List<Episode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws from the list lookup before contentType runs.
        return contentType(episodes[index])
    }
}
