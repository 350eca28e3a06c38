/*
 * Captures a media item so the callback can run as a parameterless click.
 */
package com.example.ui.home

import com.example.model.MediaItem

internal class TvClick(
    private val onMediaClick: (MediaItem) -> Unit,
    private val tv: MediaItem,
) : () -> Unit {
    override fun invoke() = onMediaClick(tv)
}
