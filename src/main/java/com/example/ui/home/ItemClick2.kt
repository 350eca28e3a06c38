/*
 * Calls the stored callback with its stored media item when invoked with no arguments.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class ItemClick2(private val onMediaClick: (MediaItem) -> Unit, private val item: MediaItem) : Function0<Unit> {
    override fun invoke() = onMediaClick(item)
}
