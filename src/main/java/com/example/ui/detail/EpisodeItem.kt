/*
 * Renders one episode as a card: a thumbnail with a play overlay and duration badge, then a row
 * with the episode number, resolution and a download button. Tapping the thumbnail or the title
 * column follows the same path: choose a subtitle URL, set the shared isNavigatingToPlayer flag,
 * then pass onPlayClick a copy of activeMedia cut down to this episode. Download state comes from
 * matching allDownloads on media id, season and episode number. The resulting downloaded and
 * downloading flags drive both the download action and its icon, and the banner state is passed
 * through unchanged.
 */
package com.example.ui.detail

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.Season
import com.example.ui.download.DownloadButtonIcon
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.brandWhite
import com.example.ui.theme.elevatedSurface
import com.example.ui.theme.mutedGray
import java.io.File

// ── Episode Item (Card with Thumbnail) ────────────────────────────────

@Composable
private fun EpisodeItem(
    episode: Episode,
    isSelected: Boolean,
    activeMedia: MediaItem,
    currentSeason: Season?,
    isNavigatingToPlayer: MutableState<Boolean>,
    onPlayClick: (MediaItem, Episode, String) -> Unit,
    selectedDubLanguage: String,
    context: Context,
    allDownloads: List<DownloadItem>,
    notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onUpgradeClick: (String) -> Unit,
    bannerDownloadCount: MutableIntState,
    showDownloadingBanner: MutableState<Boolean>
) {
    // ── stable click handlers — only re-created when their actual deps change ──
    // onCardClick fires when the user taps the thumbnail / play icon area.
    val onCardClick = remember(onPlayClick, activeMedia, episode, selectedDubLanguage) {
        // The media and episode are copied into locals so the lambda keeps the values from the
        // last time any remember key changed, instead of being rebuilt on every recomposition.
        val _mediaItem = activeMedia
        val _episode = episode
        // Subtitle choice: first label containing "English" in any case, else the first label
        // containing neither excluded word, else an empty URL. For example, labels ["Thumbnails",
        // "Spanish"] skip the first and pick Spanish. The navigation flag is set before
        // onPlayClick, and the copy carries only this episode and no seasons.
        val click: () -> Unit = {
            val sub = _episode.subtitles
                .firstOrNull { s -> s.label.contains("English", ignoreCase = true) }
                ?: _episode.subtitles.firstOrNull { s ->
                    !s.label.contains("Lanuage", true) && !s.label.contains("Thumbnail", true)
                }
            isNavigatingToPlayer.value = true
            onPlayClick(_mediaItem.copy(episodes = listOf(_episode), seasons = emptyList()), _episode, sub?.url ?: "")
        }
        // The remembered value is the lambda itself, so the Box's clickable gets the same instance
        // across recompositions.
        click
    }

    // onTitleClick fires when the user taps the "EP n / Resolution" text column.
    val onTitleClick = remember(onPlayClick, activeMedia, episode, selectedDubLanguage) {
        // Same subtitle choice and navigation steps as onCardClick, remembered separately under
        // the same keys.
        val _mediaItem = activeMedia
        val _episode = episode
        val click: () -> Unit = {
            val sub = _episode.subtitles
                .firstOrNull { s -> s.label.contains("English", ignoreCase = true) }
                ?: _episode.subtitles.firstOrNull { s ->
                    !s.label.contains("Lanuage", true) && !s.label.contains("Thumbnail", true)
                }
            isNavigatingToPlayer.value = true
            onPlayClick(_mediaItem.copy(episodes = listOf(_episode), seasons = emptyList()), _episode, sub?.url ?: "")
        }
        click
    }

    // onDownloadClick reacts to download state of this specific episode.
    val resolvedSeasonNumber = currentSeason?.seasonNumber ?: 1
    // All three fields must match, and a null currentSeason counts as season 1. If several
    // downloads match, the first in list order wins.
    val itemDownload = allDownloads.firstOrNull {
        it.mediaId == activeMedia.id &&
            it.seasonNumber == resolvedSeasonNumber &&
            it.episodeNumber == episode.episodeNumber
    }
    // Either the isCompleted flag or a COMPLETED status is enough to count as finished.
    val isCompleted = itemDownload != null && (itemDownload.isCompleted || itemDownload.status == DownloadStatus.COMPLETED)
    val localUri = itemDownload?.localUri
    val isDownloaded = isCompleted && localUri != null && File(Uri.parse(localUri).path ?: localUri).exists()
    // RESOLVING counts as in progress, the same as DOWNLOADING.
    val isDownloading = itemDownload != null && (
        itemDownload.status == DownloadStatus.DOWNLOADING ||
            itemDownload.status == DownloadStatus.RESOLVING
        )

    // isDownloaded is a key, so a finished download rebuilds the action, while isDownloading and
    // itemDownload are not keys. Each rebuild wraps a fresh false state and the current
    // activeMedia and selectedDubLanguage in new states. ::invoke then hands IconButton a plain
    // function.
    val onDownloadClick = remember(
        isDownloaded,
        onPlayClick, activeMedia, episode, selectedDubLanguage,
        context, notifPermissionLauncher, onUpgradeClick
    ) {
        DownloadEpisodeAction(
            isDownloaded, onPlayClick, episode, context, notifPermissionLauncher, onUpgradeClick,
            mutableStateOf(false), isNavigatingToPlayer, mutableStateOf(activeMedia), mutableStateOf(selectedDubLanguage),
            bannerDownloadCount, showDownloadingBanner
        )::invoke
    }

    // Thumbnail block above, title and download row below.
    Column {
        // ── Thumbnail with play overlay + duration badge ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(76.dp)
                .background(elevatedSurface)
                .clickable(onClick = onCardClick),
            contentAlignment = Alignment.TopStart
        ) {
            // With a blank thumbnail no image loads, and the elevatedSurface background shows
            // under the overlay.
            if (episode.thumbnail.isNotBlank()) {
                AsyncImage(
                    model = episode.thumbnail,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // Dark overlay with play icon
            Box(
                modifier = Modifier.fillMaxSize().background(Color(0x33000000)),
                contentAlignment = Alignment.Center
            ) {
                // The icon sits centered on a translucent black layer drawn over the image, so it
                // stays visible on bright thumbnails.
                Icon(
                    Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = brandWhite
                )
            }
            // Duration badge
            if (episode.duration.isNotBlank()) {
                // Badge shown only for a non-blank duration, pinned to the bottom-right corner
                // with a 4dp inset.
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(4.dp),
                    shape = RoundedCornerShape(3.dp),
                    color = Color(0xCC000000)
                ) {
                    // Strips the "Duration:" label and surrounding spaces, so "Duration: 24m"
                    // displays as "24m".
                    Text(
                        text = episode.duration
                            .replace("Duration:", "")
                            .replace("Duration:", "")
                            .trim(),
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                        color = brandWhite,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // ── Title + Resolution row ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column the leftover width, which pushes the download button to
            // the row's end.
            Column(modifier = Modifier.weight(1f).clickable(onClick = onTitleClick)) {
                // The selected episode's number is drawn in brandPrimary, and all others in
                // brandWhite.
                Text(
                    text = "EP ${episode.episodeNumber}",
                    color = if (isSelected) brandPrimary else brandWhite,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1
                )
                // A blank resolution displays as "HD".
                Text(
                    text = episode.resolution.ifBlank { "HD" },
                    color = mutedGray,
                    fontSize = 9.5.sp
                )
            }
            IconButton(
                onClick = onDownloadClick,
                modifier = Modifier.size(32.dp)
            ) {
                // EpisodeDownloadIcon returns a value that is invoked at once with (), using the
                // same state flags computed above.
                EpisodeDownloadIcon(isDownloaded, itemDownload, isDownloading)()
            }
        }
    }
}
