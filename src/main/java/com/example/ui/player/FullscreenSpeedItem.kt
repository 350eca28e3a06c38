/*
 * Draws one playback-speed row of a lazy list: it picks the speed by index, compares it with the
 * current speed, and uses that one test to set the tint, text style and check icon, while a tap
 * sends the row's speed to the callback.
 */
package com.example.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.manrope

/**
 * Speed-selection row for [FullscreenSpeedSidePanel]. Bundles the
 * [items] list, current [selectedSpeed], and [onSpeedSelected] callback.
 * Rows highlight via the selected-tint background + accent-color check
 * icon on the trailing edge.
 */
class FullscreenSpeedItem(
    private val items: List<Float>,
    private val selectedSpeed: Float,
    private val onSpeedSelected: (Float) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws.
        val speed = items[index]
        // This is an exact Float comparison, so 1.5f matches only a selected value of exactly
        // 1.5f.
        val selected = selectedSpeed == speed
        // For example, 1.0f gives "1.0x  Normal", 1.25f gives "1.25x", and 2.0f gives "2.0x",
        // using Float's own string form.
        val label = if (speed == 1.0f) "1.0x  Normal" else "${speed}x"
        // The clip comes before the background and clickable, so the tint and tap ripple follow
        // the rounded corners; the padding comes after clickable, so the whole padded area takes
        // taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (selected) SelectedTintBg else Color.Transparent)
                .clickable { onSpeedSelected(speed) }
                .padding(horizontal = 12.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                color = if (selected) SelectedAccent else TextPrimary,
                fontSize = 13.5.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                fontFamily = manrope,
            )
            // Only the selected row has a second child, and SpaceBetween pushes it to the trailing
            // edge.
            if (selected) {
                Icon(
                    imageVector = PlayerIcons.Check,
                    contentDescription = "Selected",
                    modifier = Modifier.size(16.dp),
                    tint = SelectedAccent,
                )
            }
        }
    }
}
