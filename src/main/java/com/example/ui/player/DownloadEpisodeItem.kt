/*
 * Renders one selectable row of an episode download list and toggles that episode's entry in a
 * selection map that the caller owns and shares. The row shows a season and episode label, an
 * estimated download size and the episode runtime. RustBoxDownloadSizeCalculator computes the
 * size, and the result is cached until the episode, the active quality or the pro flag changes.
 * Selection lives in the snapshot map passed in, so the list and any other reader of that map see
 * the same state and recompose when it changes.
 */
package com.example.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.RustBoxDownloadSizeCalculator
import com.example.model.Episode
import com.example.model.MediaItem
import com.example.ui.theme.manrope

/**
 * Holds the inputs that every row shares, so each call only needs the row's index into items.
 */
class DownloadEpisodeItem(
    private val items: List<Episode>,
    private val selectedEpisodes: SnapshotStateMap<Int, Boolean>,
    private val selectedSeasonIndex: Int,
    private val activeQuality: MutableState<String>,
    private val isPro: State<Boolean>,
    private val media: MediaItem
) {
    @Composable
    operator fun invoke(index: Int) {
        val ep = items[index]
        // A missing key counts as unselected, so an episode that was never toggled starts
        // unchecked.
        val isSelected = selectedEpisodes[ep.episodeNumber] == true
        // The season index is zero-based, so one is added before zero-padding: index 0 gives "S01"
        // and index 11 gives "S12".
        val seasonStr = "S${String.format("%02d", selectedSeasonIndex + 1)}"
        // The episode number is padded as is: 7 gives "E07", and numbers of 100 or more print in
        // full.
        val epStr = "E${String.format("%02d", ep.episodeNumber)}"

        // The remember keys include the state values read here, so switching quality or pro status
        // recomputes the estimate.
        val estMb = remember(ep, activeQuality.value, isPro.value) {
            RustBoxDownloadSizeCalculator.calculateEpisodeSize(
                ep, 
                media.duration, 
                activeQuality.value, 
                isPro.value
            )
        }
        
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) SheetSelectedBg else SheetCardBg)
                .clickable { 
                    selectedEpisodes[ep.episodeNumber] = !isSelected
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Checkbox circle
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(if (isSelected) SheetAccent else Color.Transparent)
                    .border(
                        width = 1.5.dp,
                        color = if (isSelected) SheetAccent else SheetTextSubtle,
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The check mark appears only when the row is selected, while the fill and border
                // of the circle switch to the accent colour.
                if (isSelected) {
                    Icon(
                        imageVector = PlayerIcons.Check,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color(0xFF04080E)
                    )
                }
            }

            // Details
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(
                    text = "$seasonStr $epStr",
                    color = if (isSelected) SheetAccent else SheetTextPrimary,
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = manrope
                )
                // Joins the size estimate and the readable runtime with a middle dot.
                Text(
                    text = "$estMb · ${formatRuntimeHuman(ep.duration)}",
                    color = SheetTextMuted,
                    fontSize = 11.5.sp,
                    fontFamily = manrope
                )
            }
        }
    }
}
