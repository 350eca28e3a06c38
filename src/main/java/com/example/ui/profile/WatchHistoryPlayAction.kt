/*
 * Zero-argument callback that resolves a watch-history entry to a MediaItem and passes it to
 * onPlayMedia. It tries RustBoxRepository first, then the current snapshot of allMediaState, and
 * finally builds an item from the entry's own fields. For series entries with a positive episode
 * number, the item's seasons are replaced by one season holding only that episode.
 */
package com.example.ui.profile

import androidx.compose.runtime.State
import com.example.data.RustBoxRepository
import com.example.data.WatchHistoryEntry
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.Season

internal class WatchHistoryPlayAction(
    private val entry: WatchHistoryEntry,
    private val onPlayMedia: (MediaItem) -> Unit,
    private val allMediaState: State<List<MediaItem>>
) : () -> Unit {
    override fun invoke() {
        var item = RustBoxRepository.getMediaById(entry.mediaId)
        if (item == null) {
            val allMedia = allMediaState.value
            item = allMedia.firstOrNull { media -> media.id == entry.mediaId }
        }

        // An entry counts as a series if its type string matches TV_SERIES in any case, or if it
        // has a positive episode number, even when typed otherwise.
        val isSeries = entry.mediaType.equals(
            "TV_SERIES",
            ignoreCase = true
        ) || entry.episodeNumber > 0
        if (item == null) {
            // Fallback item built from the history entry when the media is no longer known
            item = MediaItem(
                entry.mediaId,
                entry.title,
                entry.title,
                entry.posterUrl,
                entry.posterUrl,
                if (isSeries) MediaType.TV_SERIES else MediaType.MOVIE,
                if (entry.releaseYear > 0) entry.releaseYear else 0,
                8.0,
                "",
                if (entry.durationSeconds > 0) "${(entry.durationSeconds / 60).toInt()}m" else "Full Movie",
                "HD",
                overview = "Watch ${entry.title} on RustBox",
                genres = listOf(if (isSeries) "TV Series" else "Movie")
            )
        }

        if (isSeries && entry.episodeNumber > 0) {
            // A season number of 0 or below becomes 1.
            val seasonNumber = entry.seasonNumber.coerceAtLeast(1)
            val epNumber = entry.episodeNumber.coerceAtLeast(1)
            val epTitle = entry.episodeTitle.ifBlank { "Episode $epNumber" }
            val epObj = Episode(
                episodeNumber = epNumber,
                title = epTitle,
                duration = "45m",
                thumbnail = entry.posterUrl
            )
            val seasonObj = Season(
                seasonNumber = seasonNumber,
                title = "Season $seasonNumber",
                episodes = listOf(epObj)
            )
            item = item.copy(
                type = MediaType.TV_SERIES,
                seasons = listOf(seasonObj)
            )
        }

        onPlayMedia(item)
    }
}
