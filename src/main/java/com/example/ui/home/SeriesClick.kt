/*
 * Calls the click callback with its stored series item whenever it is invoked without arguments.
 */
package com.example.ui.home

import com.example.model.MediaItem

private class SeriesClick(private val onMediaClick: (MediaItem) -> Unit, private val series: MediaItem) : Function0<Unit> {
    override fun invoke() = onMediaClick(series)
}
