/*
 * Click action that passes the rank item's media reference to the callback, and does nothing when
 * that reference is null.
 */
package com.example.ui.search

import com.example.model.MediaItem

internal class SearchRankClickAction(
    private val rankItem: SearchRankItem,
    private val onMediaClick: (MediaItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        rankItem.mediaItemRef?.let(onMediaClick)
    }
}
