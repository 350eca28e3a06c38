/*
 * Renders one track row of a lazy list by index, without a divider, and passes a play callback
 * that is remembered once and set to SearchScreenNoOpAction.
 */
package com.example.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SearchTrackContent(
    private val items: List<MusicTrack>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val track = items[index]
        val onPlay = remember { SearchScreenNoOpAction }
        MusicTrackRow(
            track = track,
            showDivider = false,
            onPlay = onPlay,
        )
    }
}
