/*
 * Draws one episode chip for a lazy list, highlighted when its episode number matches the selected
 * one. The class holds the episode list, the selected number and the selection callback. Each
 * invoke call looks up one episode by index and derives one selection flag from it, and that flag
 * drives the background, text colour, weight, accessibility text and underline bar.
 */
package com.example.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.model.Episode
import com.example.ui.theme.manrope

class PortraitEpisodeItem(
    private val items: List<Episode>,
    private val selectedEpisodeNumber: Int,
    private val onEpisodeSelected: (Episode) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val episode = items[index]
        val isSelected = episode.episodeNumber == selectedEpisodeNumber
        // Remembered per episode and selection, so screen readers hear, for example, "Episode 3,
        // currently playing" and the state "Selected".
        val semanticsProperties = remember(episode, isSelected) {
            { node: SemanticsPropertyReceiver ->
                node.contentDescription =
                    "Episode ${episode.episodeNumber}, ${if (isSelected) "currently playing" else "tap to play"}"
                node.stateDescription = if (isSelected) "Selected" else "Not selected"
            }
        }
        val modifier = Modifier
            .size(48.dp, 36.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) SelectedTintBg else SurfaceElevated)
            .semantics(properties = semanticsProperties)
            .clickable(
                onClick = remember(onEpisodeSelected, episode) { { onEpisodeSelected(episode) } },
            )
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            Text(
                text = "%02d".format(episode.episodeNumber),
                color = if (isSelected) SelectedAccent else TextPrimary,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                fontFamily = manrope,
            )
            // Only the selected chip gets the 18 by 2 dp accent bar at its bottom centre.
            if (isSelected) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .width(18.dp)
                        .height(2.dp)
                        .clip(RoundedCornerShape(1.dp))
                        .background(SelectedAccent),
                )
            }
        }
    }
}
