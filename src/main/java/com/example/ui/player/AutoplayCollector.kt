/*
 * Moves TV playback to the next episode each time the collected flow emits, and ignores the
 * emitted value. It writes the new episode and season into shared Compose state, seeks the player
 * manager to zero and shows a toast.
 */
package com.example.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.model.Episode
import com.example.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class AutoplayCollector<T>(
    private val isTv: Boolean,
    private val currentSeasonEpisodes: List<Episode>,
    private val context: Context,
    private val totalSeasons: Int,
    private val selectedEpisode: MutableState<Episode>,
    private val selectedSeasonIndex: MutableIntState,
    private val activeMedia: MutableState<MediaItem>
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Non-TV items and an empty episode list do nothing, so the index math below never runs on
        // an empty list.
        if (!isTv || currentSeasonEpisodes.isEmpty()) {
            return
        }

        // Episodes are matched by episodeNumber rather than by identity, against the list captured
        // at construction; -1 means no match.
        val currentIndex = currentSeasonEpisodes.indexOfFirst {
            it.episodeNumber == selectedEpisode.value.episodeNumber
        }

        // The last episode of a season, or one that is not found, falls through to the season
        // branch.
        if (currentIndex != -1 && currentIndex < currentSeasonEpisodes.size - 1) {
            val nextEp = currentSeasonEpisodes[currentIndex + 1]

            selectedEpisode.value = nextEp
            RustBoxPlayerManager.seekTo(0f)

            Toast.makeText(
                context,
                "Autoplaying Next: Episode ${nextEp.episodeNumber}",
                Toast.LENGTH_SHORT
            ).show()

        } else if (selectedSeasonIndex.intValue < totalSeasons - 1) {

            // The index is advanced before the lookup, so nextSeasonNum is the one-based label:
            // moving from index 0 to 1 shows Season 2.
            selectedSeasonIndex.intValue++

            val nextSeasonNum = selectedSeasonIndex.intValue + 1

            val nextList =
                activeMedia.value.seasons
                    ?.getOrNull(selectedSeasonIndex.intValue)
                    ?.episodes
                    ?: emptyList()

            // A missing or empty next season leaves the selected episode unchanged and shows no
            // toast.
            if (nextList.isNotEmpty()) {

                val firstEp = nextList.first()

                selectedEpisode.value = firstEp
                RustBoxPlayerManager.seekTo(0f)

                Toast.makeText(
                    context,
                    "Autoplaying Season $nextSeasonNum Episode ${firstEp.episodeNumber}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
