/*
 * Renders one episode as a fixed-width card in a lazy list, picking the episode from items by the
 * index the list passes in. All screen state is fixed at construction, so each call to invoke only
 * looks up the episode, decides whether it is highlighted, and wraps EpisodeCardContent in a
 * styled Surface. Playback, download, permission and banner state are handed on unchanged, so the
 * card content reads and writes the same State objects as the rest of the screen.
 */
package com.example.ui.detail

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.model.Episode
import com.example.model.Movie
import com.example.model.Season
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.cardGray
import com.example.ui.theme.darkSurfaceSelected
import com.example.ui.theme.elevatedSurface

class EpisodeCardItem(
    private val items: List<Episode>,
    private val currentSeason: Season?,
    private val onPlayClick: (Episode, Int, String) -> Unit,
    private val activeMedia: MutableState<Movie>,
    private val selectedDubLanguage: State<String>,
    private val isNavigatingToPlayer: MutableState<Boolean>,
    private val context: Context,
    private val notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val onUpgradeClick: (String) -> Unit,
    private val allDownloads: State<*>,
    private val bannerDownloadCount: MutableIntState,
    private val showDownloadingBanner: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items or the lookup throws, so it should come from a lazy list
        // built over this same list.
        val episode = items[index]
        // The season's first episode (episode 1 when unknown) is highlighted
        val isFocused = episode.episodeNumber == (currentSeason?.episodes?.firstOrNull()?.episodeNumber ?: 1)
        val shape = RoundedCornerShape(8.dp)
        // A highlighted card gets the selected surface color and a 1 dp brand-colored border, any
        // other card gray with a 0.5 dp border; the test tag for episode 3 is "episode_3".
        Surface(
            modifier = Modifier.width(136.dp).testTag("episode_" + episode.episodeNumber),
            shape = shape,
            color = if (isFocused) darkSurfaceSelected else cardGray,
            border = BorderStroke(if (isFocused) 1.dp else 0.5.dp, if (isFocused) brandPrimary else elevatedSurface),
        ) {
            // Arguments are positional, so their order must match EpisodeCardContent's parameters;
            // isFocused goes along so the content can follow the card's highlight.
            EpisodeCardContent(
                onPlayClick,
                activeMedia,
                episode,
                selectedDubLanguage,
                isNavigatingToPlayer,
                currentSeason,
                context,
                notifPermissionLauncher,
                onUpgradeClick,
                isFocused,
                allDownloads,
                bannerDownloadCount,
                showDownloadingBanner,
            )
        }
    }
}
