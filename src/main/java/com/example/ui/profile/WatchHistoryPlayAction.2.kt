package com.example.ui.profile

import androidx.compose.runtime.State
import com.example.data.RustBoxRepository
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.model.Season
import kotlin.ranges.coerceAtLeast

/**
 * Play callback for a history entry that yields a playable item even when the media isn't loaded.
 */
internal class WatchHistoryPlayAction(
    private val entry: com.example.data.WatchHistoryEntry,
    private val onPlayMedia: (com.example.model.MediaItem) -> Unit,
    private val allMedia: State<List<com.example.model.MediaItem>>
) : () -> Unit {
    override fun invoke() {
        // The repository result wins over the in-memory list when both hold the id.
        val matchingMedia = RustBoxRepository.getMediaById(entry.mediaId)
            ?: allMedia.value.firstOrNull { it.id == entry.mediaId }
        // A positive episode number marks a series even if the stored type says otherwise.
        val isSeries = entry.mediaType.equals("TV_SERIES", ignoreCase = true) || entry.episodeNumber > 0
        // Build a minimal placeholder item when the media is not known locally
        val baseMedia = matchingMedia ?: MediaItem(
            entry.mediaId,
            entry.title,
            entry.title,
            entry.posterUrl,
            entry.posterUrl,
            if (isSeries) MediaType.TV_SERIES else MediaType.MOVIE,
            if (entry.releaseYear > 0) entry.releaseYear else 0,
            8.0,
            "",
            if (entry.durationSeconds > 0f) "${(entry.durationSeconds / 60f).toInt()}m" else "Full Movie",
            "HD",
            categories = listOf(if (isSeries) "TV Series" else "Movie"),
            description = "Watch ${entry.title} on RustBox"
        )
        // Series without an episode number keep the base item. Season 0 is clamped to Season 1.
        val candidate = if (isSeries && entry.episodeNumber > 0) {
            val season = entry.seasonNumber.coerceAtLeast(1)
            val episode = entry.episodeNumber.coerceAtLeast(1)
            // Any existing seasons are replaced by one season holding just the watched episode.
            baseMedia.copy(
                type = MediaType.TV_SERIES,
                seasons = listOf(
                    Season(
                        seasonNumber = season,
                        title = "Season $season",
                        episodes = listOf(
                            Episode(
                                episode,
                                entry.episodeTitle.ifBlank { "Episode $episode" },
                                "45m",
                                entry.posterUrl,
                                ""
                            )
                        )
                    )
                )
            )
        } else baseMedia
        onPlayMedia(candidate)
    }
}
