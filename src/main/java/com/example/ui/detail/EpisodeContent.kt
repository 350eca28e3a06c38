/*
 * Turns one episode and the detail screen's shared state into a drawn episode, either as a card
 * with its own download action or as a full row through EpisodeRow. Both functions adapt
 * onPlayClick (episode, season, language) to the (MediaItem, Episode, String) shape the row and
 * download code expect, and they drop the media item because the season number is captured
 * instead. The card looks up the episode's download entry itself in the untyped download list. The
 * row passes that list on as a typed list.
 */
package com.example.ui.detail

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.Movie
import com.example.model.Season

/**
 * The card of one episode: plays it on a tap, downloads it (or plays the download) from its button.
 * onPlayClick takes the episode, its season number and the dub language.
 */
@Composable
internal fun EpisodeCardContent(
    onPlayClick: (Episode, Int, String) -> Unit,
    activeMedia: MutableState<Movie>,
    episode: Episode,
    selectedDubLanguage: State<String>,
    isNavigatingToPlayer: MutableState<Boolean>,
    currentSeason: Season?,
    context: Context,
    notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onUpgradeClick: (String) -> Unit,
    isFocused: Boolean,
    allDownloads: State<*>,
    bannerDownloadCount: MutableIntState,
    showDownloadingBanner: MutableState<Boolean>,
) {
    // A null season counts as season 1, both for matching downloads and for the season number
    // handed to onPlayClick.
    val seasonNumber = currentSeason?.seasonNumber ?: 1
    // The lambda is rebuilt only when onPlayClick or the season number changes, so a season switch
    // cannot play with a stale number.
    val playEpisode = remember(onPlayClick, seasonNumber) {
        { _: MediaItem, ep: Episode, lang: String -> onPlayClick(ep, seasonNumber, lang) }
    }
    // If the state does not hold a List, this yields an empty list, and elements that are not
    // DownloadItem are dropped. The first entry matching the title id, season and episode number
    // wins.
    val entry = (allDownloads.value as? List<*>).orEmpty().filterIsInstance<DownloadItem>().firstOrNull {
        it.mediaId == activeMedia.value.id && it.seasonNumber == seasonNumber && it.episodeNumber == episode.episodeNumber
    }
    // Either completion flag is enough. No entry, or an entry still in progress, counts as not
    // downloaded.
    val isDownloaded = entry != null && (entry.isCompleted || entry.status == DownloadStatus.COMPLETED)
    // This card has its own sheet flag, used where the row variant passes the screen's
    // showEpisodeBottomSheet, so whatever the download action writes to it stays inside this card.
    val sheetShown = remember { mutableStateOf(false) }
    // A tap sets the navigation flag before playing and reads the dub language at tap time, not at
    // composition.
    DetailEpisodeCard(
        episode = episode,
        selected = isFocused,
        onClick = {
            isNavigatingToPlayer.value = true
            onPlayClick(episode, seasonNumber, selectedDubLanguage.value)
        },
        onDownloadClick = DownloadEpisodeAction(
            isDownloaded, playEpisode, episode, context, notifPermissionLauncher, onUpgradeClick, sheetShown,
            isNavigatingToPlayer, activeMedia, selectedDubLanguage, bannerDownloadCount, showDownloadingBanner, seasonNumber
        )::invoke
    )
}

/** The full-width row of one episode, as EpisodeRow draws it, for callers that play by season. */
@Composable
internal fun EpisodeRowContent(
    onPlayClick: (Episode, Int, String) -> Unit,
    activeMedia: MutableState<Movie>,
    episode: Episode,
    selectedDubLanguage: State<String>,
    currentSeason: Season?,
    context: Context,
    notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onUpgradeClick: (String) -> Unit,
    showEpisodeBottomSheet: MutableState<Boolean>,
    isNavigatingToPlayer: MutableState<Boolean>,
    allDownloads: State<*>,
    bannerDownloadCount: MutableIntState,
    showDownloadingBanner: MutableState<Boolean>,
) {
    val seasonNumber = currentSeason?.seasonNumber ?: 1
    val playEpisode = remember(onPlayClick, seasonNumber) {
        { _: MediaItem, ep: Episode, lang: String -> onPlayClick(ep, seasonNumber, lang) }
    }
    // The suppression covers the unchecked cast of allDownloads to the typed list EpisodeRow
    // takes. Unlike the card, this path does no filtering of elements.
    @Suppress("UNCHECKED_CAST")
    EpisodeRow(
        episode, currentSeason, activeMedia, playEpisode, selectedDubLanguage, context, notifPermissionLauncher,
        onUpgradeClick, showEpisodeBottomSheet, isNavigatingToPlayer, allDownloads as State<List<DownloadItem>>,
        bannerDownloadCount, showDownloadingBanner
    )
}
