/*
 * Function object that stores the negated captured checked flag under the episode's number in a
 * shared map.
 */
package com.example.ui.player

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.model.Episode

internal class EpisodeToggleAction(
    private val selectedEpisodes: SnapshotStateMap<Int, Boolean>,
    private val ep: Episode,
    private val isChecked: Boolean
) : () -> Unit {
    override fun invoke() {
        // The flag is fixed at construction, so repeated calls write the same value instead of
        // toggling back.
        selectedEpisodes[ep.episodeNumber] = !isChecked
    }
}
