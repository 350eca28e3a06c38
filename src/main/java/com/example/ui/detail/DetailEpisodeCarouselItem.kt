/*
 * Renders the episode card at a list index, marking it selected when its episode number matches
 * selectedEpisodeNumber.
 */
package com.example.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.model.Episode

class DetailEpisodeCarouselItem(
    private val items: List<Episode>,
    private val selectedEpisodeNumber: Int,
    private val onEpisodeClick: (Episode) -> Unit,
    private val onDownloadEpisodeClick: (Episode) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val episode = items[index]
        // Because selection compares numbers, episodes that share a number would all appear
        // selected.
        DetailEpisodeCard(
            episode = episode,
            selected = episode.episodeNumber == selectedEpisodeNumber,
            onClick = {
                onEpisodeClick(episode)
            },
            onDownloadClick = {
                onDownloadEpisodeClick(episode)
            },
        )
    }
}
