/*
 * Renders the track at an index as a MusicTrackRow with a fixed false flag and a no-op click
 * lambda created once per composition.
 */
package com.example.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class MusicTrackRowContent(
    private val items: List<Any?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // A non-MusicTrack entry throws ClassCastException here.
        val track = items[index] as MusicTrack
        // Track rows in search results are not clickable
        val onClick = remember { {} }
        MusicTrackRow(track, false, onClick)
    }
}
