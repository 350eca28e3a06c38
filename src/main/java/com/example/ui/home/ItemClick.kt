/*
 * Binds a media item to a click callback, and HindiNavRow remembers one per card as its onClick.
 */
package com.example.ui.home

import com.example.model.MediaItem

internal class ItemClick(private val onMediaClick: (MediaItem) -> Unit, private val item: MediaItem) : Function0<Unit> {
    override fun invoke() = onMediaClick(item)
}
