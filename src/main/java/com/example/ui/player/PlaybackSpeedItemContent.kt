/*
 * Draws one row of the playback speed list, reading the speed at the given index and comparing it
 * with the current speed to choose background, text colour, weight and the check icon. Tapping the
 * row reports that speed, then dismisses the sheet.
 */
package com.example.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.manrope

internal class PlaybackSpeedItemContent(
    val items: List<Float>,
    val currentSpeed: Float,
    val onSpeedSelected: (Float) -> Unit,
    val onDismiss: () -> Unit,
) {
    // Row content for one entry of the speed list
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val speed = items[index]
        // Exact float equality, so a row is marked only when currentSpeed is the same Float value
        // as its list entry.
        val isSelected = currentSpeed == speed
        // The click lambda is kept across recompositions and rebuilt only when the callback, speed
        // or dismiss action changes; selection is always reported before dismissing.
        val onClick: () -> Unit = remember(onSpeedSelected, speed, onDismiss) {
            {
                onSpeedSelected(speed)
                onDismiss()
            }
        }
        // Clip comes before background so the fill follows the rounded corners, and padding comes
        // after clickable so the whole 46dp row takes taps.
        val modifier: Modifier = Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(10.dp)).background(if (isSelected) {
                    SheetSelectedBg
                } else {
                    SheetCardBg
                }).clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 0.dp)
        Row(modifier, Arrangement.SpaceBetween, Alignment.CenterVertically) {
            // 1.0f gets a fixed label; other speeds use Float's own text, e.g. 1.5f gives "1.5x"
            // and 2.0f gives "2.0x".
            val label: String = if (speed == 1.0f) "1.0x  (Normal)" else "${speed}x"
            val color: Color = if (isSelected) {
                        SheetAccent
                    } else {
                        SheetTextPrimary
                    }
            Text(
                text = label,
                color = color,
                fontSize = 14.sp,
                fontWeight = if (isSelected) {
                    FontWeight.SemiBold
                } else {
                    FontWeight.Normal
                },
                fontFamily = manrope,
            )
            // SpaceBetween pushes this icon to the row's end, opposite the label.
            if (isSelected) {
                Icon(PlayerIcons.Check, "Selected", Modifier.size(16.dp), SheetAccent)
            }
        }
    }
}
