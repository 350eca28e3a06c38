/*
 * Renders one episode entry on a detail screen: a thumbnail and text area that starts playback,
 * and a trailing button for downloading. The composable finds this episode's download entry in the
 * shared download list and derives a downloaded flag and a downloading flag from it. It then
 * builds two cached click handlers from PlayEpisodeAction and DownloadEpisodeAction. Both handlers
 * receive the caller's MutableState holders, so clicks can change sheet, navigation and banner
 * state owned by the screen.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.DownloadItem
import com.example.model.DownloadStatus
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.Season
import com.example.ui.download.DownloadStateIcon
import com.example.ui.theme.brandWhite
import com.example.ui.theme.elevatedSurface
import com.example.ui.theme.mutedGray
import java.io.File

@Composable
fun EpisodeRow(
    episode: Episode,
    season: Season?,
    activeMedia: MutableState<MediaItem>,
    onPlayClick: (MediaItem, Episode, String) -> Unit,
    selectedDubLanguage: State<String>,
    context: Context,
    notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    onUpgradeClick: (String) -> Unit,
    showEpisodeBottomSheet: MutableState<Boolean>,
    isNavigatingToPlayer: MutableState<Boolean>,
    allDownloads: State<List<DownloadItem>>,
    bannerDownloadCount: MutableIntState,
    showDownloadingBanner: MutableState<Boolean>
) {
    // Download entry for this episode of the active title, if any
    val seasonNumber = season?.seasonNumber ?: 1
    // An entry matches only when media id, season number and episode number all agree. A null
    // season is treated as season 1, and if several entries match, the first in list order is
    // used.
    val isManagingEpisode = allDownloads.value.firstOrNull {
        it.mediaId == activeMedia.value.id &&
        it.seasonNumber == seasonNumber &&
        it.episodeNumber == episode.episodeNumber
    }

    // Both conditions are required: the status must mark the entry complete, and the file at
    // localUri must exist on disk. A null localUri yields false. When parsing the string gives no
    // path, the raw string is used as the file path, so a plain path and a file Uri both work.
    val isDownloaded = isManagingEpisode?.let { d ->
        (d.isCompleted || d.status == DownloadStatus.COMPLETED) &&
            (d.localUri?.let { uri -> File(Uri.parse(uri).path ?: uri).exists() } ?: false)
    } ?: false

    // RESOLVING counts as downloading alongside DOWNLOADING. With no matching entry, the flag is
    // false.
    val isDownloading = isManagingEpisode?.let { d ->
        d.status == DownloadStatus.DOWNLOADING || d.status == DownloadStatus.RESOLVING
    } ?: false

    // The bound invoke reference is cached and rebuilt only when one of these keys changes. This
    // keeps the same lambda instance across recompositions that leave the keys untouched.
    val onEpisodeClick = remember(onPlayClick, activeMedia, episode, selectedDubLanguage) {
        PlayEpisodeAction(
            onPlayClick,
            episode,
            showEpisodeBottomSheet,
            isNavigatingToPlayer,
            activeMedia,
            selectedDubLanguage
        )::invoke
    }

    // isDownloaded is a key, so the handler is rebuilt when the file appears or the status
    // changes. This means a click always acts on the current download state.
    val onDownloadClick = remember(
        isDownloaded,
        onPlayClick,
        activeMedia,
        episode,
        selectedDubLanguage,
        context,
        notifPermissionLauncher,
        onUpgradeClick
    ) {
        DownloadEpisodeAction(
            isDownloaded,
            onPlayClick,
            episode,
            context,
            notifPermissionLauncher,
            onUpgradeClick,
            showEpisodeBottomSheet,
            isNavigatingToPlayer,
            activeMedia,
            selectedDubLanguage,
            bannerDownloadCount,
            showDownloadingBanner,
            seasonNumber
        )::invoke
    }

    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight gives this clickable area all width left after the 36dp download button, so the
        // button stays pinned at the end.
        Row(
            modifier = Modifier.weight(1f).clickable(onClick = onEpisodeClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Episode still
            Box(
                modifier = Modifier
                    .size(80.dp, 50.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(elevatedSurface),
                contentAlignment = Alignment.TopStart
            ) {
                // For a blank thumbnail, no image load happens and only the elevatedSurface
                // background shows.
                if (episode.thumbnail.isNotBlank()) {
                    AsyncImage(
                        model = episode.thumbnail,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // A translucent black layer sits over the image so the white play icon stays
                // visible on bright stills.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0x33000000)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = null,
                        tint = brandWhite,
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.width(10.dp))

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This holds the full title. Shortening comes only from the single-line ellipsis
                // on the Text below.
                val truncatedDesc = episode.title
                Text(
                    text = "EP ${episode.episodeNumber}. $truncatedDesc",
                    fontSize = 12.5.sp,
                    color = brandWhite,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // For example, a duration of "24m" and a resolution of "1080p" give "24m • 1080p".
                val secondary = "${episode.duration} • ${episode.resolution}"
                Text(
                    text = secondary,
                    fontSize = 11.sp,
                    color = mutedGray
                )
            }
        }

        IconButton(
            onClick = onDownloadClick,
            modifier = Modifier.size(36.dp)
        ) {
            // EpisodeDownloadIcon returns a composable function, which is invoked immediately to
            // draw the icon for the current state.
            EpisodeDownloadIcon(isDownloaded, isManagingEpisode, isDownloading)()
        }
    }
}
