/*
 * Shows a two-tab screen that switches between a download manager and an offline library, and
 * builds the player destination for a finished download. DownloadScreen collects the repository's
 * downloads flow as Compose state, so each new emission recomposes both tabs from the same list.
 * The selected tab lives in saveable state and drives both the tab highlight and a crossfade
 * between the two views. offlinePlayerScreen prefers the catalog's MediaItem for a download and
 * falls back to one rebuilt from the download's own fields, adding an Episode when the download
 * carries a season or episode number.
 */
package com.example.ui.download

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.Screen
import com.example.data.RustBoxRepository
import com.example.model.DownloadItem
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.components.RustBoxIconSizes
import com.example.ui.components.RustBoxIcons
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkBorderDefault
import com.example.ui.theme.darkSurface0
import com.example.ui.theme.darkTextSecondary
import com.example.ui.theme.pureBlack
import com.example.ui.theme.spaceGrotesk

/**
 * Hosts the tab bar and the active view; every play request from either tab goes through
 * onPlayOfflineClick, and the browse callbacks are passed through unchanged.
 */
@Composable
fun DownloadScreen(
    onPlayOfflineClick: (DownloadItem) -> Unit,
    onMediaClick: (MediaItem) -> Unit = {},
    onBrowseClick: () -> Unit = {},
    mode: DownloadScreenMode = DownloadScreenMode.DOWNLOADS,
    modifier: Modifier = Modifier
) {
    // Reads the repository's current value first and then follows later emissions, so the lists
    // update while downloads progress without any refresh call here.
    val downloadState by RustBoxRepository.downloads.collectAsState()
    // mode only seeds the first value; rememberSaveable has no key, so a different mode passed on
    // a later recomposition does not switch tabs, while the chosen tab survives configuration
    // changes.
    var currentMode by rememberSaveable { mutableStateOf(mode) }

    Column(
        modifier = modifier.fillMaxSize().background(darkBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // statusBarsPadding keeps the tab bar below the system status bar, since the column fills
        // the whole screen.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = darkBackground
        ) {
            // Pill-shaped segmented control: the inner tabs use an 18dp radius inside the 22dp
            // outer shape with 4dp padding, so the selected highlight nests inside the border, and
            // each tab takes weight 1f for equal halves.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .background(darkSurface0)
                    .border(1.dp, darkBorderDefault, RoundedCornerShape(22.dp))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Downloads Tab
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(
                            if (currentMode == DownloadScreenMode.DOWNLOADS) brandPrimary else Color.Transparent
                        )
                        .clickable { currentMode = DownloadScreenMode.DOWNLOADS }
                        .padding(vertical = 8.dp)
                        .testTag("mode_tab_downloads"),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon has no content description because the text label beside it already
                    // names the tab for accessibility.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = RustBoxIcons.downloads,
                            contentDescription = null,
                            modifier = Modifier.size(RustBoxIconSizes.sectionAction),
                            tint = if (currentMode == DownloadScreenMode.DOWNLOADS) pureBlack else darkTextSecondary
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "Downloads",
                            color = if (currentMode == DownloadScreenMode.DOWNLOADS) pureBlack else darkTextSecondary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = spaceGrotesk
                        )
                    }
                }

                // Offline Library Tab
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(
                            if (currentMode == DownloadScreenMode.OFFLINE) brandPrimary else Color.Transparent
                        )
                        .clickable { currentMode = DownloadScreenMode.OFFLINE }
                        .padding(vertical = 8.dp)
                        .testTag("mode_tab_offline"),
                    contentAlignment = Alignment.Center
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Sized at a fixed 16dp rather than through RustBoxIconSizes, unlike the
                        // Downloads tab icon.
                        Icon(
                            imageVector = Icons.Filled.CloudOff,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = if (currentMode == DownloadScreenMode.OFFLINE) pureBlack else darkTextSecondary
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "Offline Library",
                            color = if (currentMode == DownloadScreenMode.OFFLINE) pureBlack else darkTextSecondary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = spaceGrotesk
                        )
                    }
                }
            }
        }

        // weight(1f) gives the content all the height left below the tab bar; the branch switches
        // on targetMode rather than currentMode so the outgoing view keeps drawing its own content
        // during the 220ms fade.
        Crossfade(
            targetState = currentMode,
            modifier = Modifier.weight(1f),
            animationSpec = tween(durationMillis = 220),
            label = "screen_mode_crossfade"
        ) { targetMode ->
            when (targetMode) {
                // Both views receive the same full downloads list and the same play callback; only
                // the presentation differs between tabs.
                DownloadScreenMode.DOWNLOADS -> {
                    DownloadManagerView(
                        items = downloadState,
                        onPlayOfflineClick = onPlayOfflineClick,
                        onBrowseClick = onBrowseClick,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                DownloadScreenMode.OFFLINE -> {
                    OfflineLibraryView(
                        items = downloadState,
                        onPlayClick = onPlayOfflineClick,
                        onBrowseClick = onBrowseClick,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}

/**
 * The player screen for a finished download: the title as the catalog holds it, else rebuilt from
 * the download, with the downloaded file to play.
 */
fun offlinePlayerScreen(item: DownloadItem): Screen.Player {
    // A positive season or episode number marks a TV episode: season 0 with episode 3 still counts
    // as an episode, while 0 and 0 is treated as a movie.
    val isEpisode = item.seasonNumber > 0 || item.episodeNumber > 0
    // A catalog entry with the same id wins; otherwise the series title and poster are used when
    // present, so an episode of a series shows under the series name rather than the episode's own
    // title.
    val media = RustBoxRepository.mediaList.value.firstOrNull { it.id == item.mediaId } ?: MediaItem(
        id = item.mediaId,
        title = item.seriesTitle ?: item.title,
        posterUrl = item.seriesPosterUrl ?: item.posterUrl,
        type = if (isEpisode) MediaType.TV_SERIES else MediaType.MOVIE
    )
    // Movies get a null episode; for episodes, the titled constructor is used only when
    // episodeTitle is non-null, otherwise the number-only form.
    val episode = if (isEpisode) {
        item.episodeTitle?.let { Episode(item.episodeNumber, it) } ?: Episode(item.episodeNumber)
    } else null
    // Passing localUri as localPlaybackUri is what points the player at the downloaded file
    // instead of the catalog stream.
    return Screen.Player(media, episode, localPlaybackUri = item.localUri)
}
