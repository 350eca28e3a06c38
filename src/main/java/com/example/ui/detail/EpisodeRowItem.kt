/*
 * Renders one episode as a full-width row in a lazy list, picking it from items by the index the
 * list passes in. Unlike the card form, every row gets the same gray surface and thin border, with
 * no highlighted episode. All screen state, including the bottom-sheet flag, is fixed at
 * construction and handed unchanged to EpisodeRowContent, so the row shares those State objects
 * with the screen.
 */
package com.example.ui.detail

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.Episode
import com.example.model.Movie
import com.example.model.Season
import com.example.ui.theme.cardGray
import com.example.ui.theme.elevatedSurface

class EpisodeRowItem(
    private val items: List<Episode>,
    private val onPlayClick: (Episode, Int, String) -> Unit,
    private val activeMedia: MutableState<Movie>,
    private val selectedDubLanguage: State<String>,
    private val currentSeason: Season?,
    private val context: Context,
    private val notifPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val onUpgradeClick: (String) -> Unit,
    private val showEpisodeBottomSheet: MutableState<Boolean>,
    private val isNavigatingToPlayer: MutableState<Boolean>,
    private val allDownloads: State<*>,
    private val bannerDownloadCount: MutableIntState,
    private val showDownloadingBanner: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items or the lookup throws.
        val episode = items[index]
        val shape = RoundedCornerShape(8.dp)
        // The row stretches to its parent's width, and its color and border never change.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            color = cardGray,
            border = BorderStroke(0.5.dp, elevatedSurface),
        ) {
            // Arguments are positional, so their order must match EpisodeRowContent's parameters.
            EpisodeRowContent(
                onPlayClick,
                activeMedia,
                episode,
                selectedDubLanguage,
                currentSeason,
                context,
                notifPermissionLauncher,
                onUpgradeClick,
                showEpisodeBottomSheet,
                isNavigatingToPlayer,
                allDownloads,
                bannerDownloadCount,
                showDownloadingBanner,
            )
        }
    }
}
