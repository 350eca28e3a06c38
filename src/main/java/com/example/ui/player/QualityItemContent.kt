/*
 * Renders one row of a video quality picker inside a lazy list, looking up the label in items by
 * index. The label text alone decides three things: whether the row is locked behind a tier,
 * whether it counts as selected, and which subtitle it shows. A click always dismisses first. It
 * then either reports an upgrade request with a tag naming the label, or passes the label to
 * onQualitySelected. Locked rows show a crown badge, and selected unlocked rows show a check icon.
 */
package com.example.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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

internal class QualityItemContent(
    private val items: List<String>,
    private val isFreeTier: Boolean,
    private val isPro: Boolean,
    private val selectedQuality: String,
    private val onDismiss: () -> Unit,
    private val onUpgradeClick: (String) -> Unit,
    private val onQualitySelected: (String) -> Unit,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so callers must pass an index taken from this same
        // list.
        val quality = items[index]
        
        // HD qualities are locked on the free tier, 4K/2K ones for anyone without Pro
        val isLocked = when {
            // Only the exact label Auto is exempt here; a label like Auto 1080p is not, and falls
            // through to the 1080 branch below.
            quality.equals("Auto", ignoreCase = true) -> false
            quality.contains("360", ignoreCase = true) || quality.contains("480", ignoreCase = true) -> false
            // Example: 1080p is locked when isFreeTier is true; with isFreeTier false it is open
            // even when isPro is false.
            quality.contains("720", ignoreCase = true) || quality.contains("1080", ignoreCase = true) -> isFreeTier
            quality.contains("4K", ignoreCase = true) || quality.contains("2K", ignoreCase = true) || quality.contains("2160", ignoreCase = true) -> !isPro
            else -> false
        }
        
        // Any two Auto-prefixed labels count as a match, so the item Auto is selected while
        // selectedQuality is, say, Auto (720p).
        val isSelected = quality.equals(selectedQuality, ignoreCase = true) || (quality.startsWith("Auto", ignoreCase = true) && selectedQuality.startsWith("Auto", ignoreCase = true))

        // The first match wins; labels holding only 2K or 2160 match no branch and get the generic
        // subtitle.
        val desc = when {
            quality.startsWith("Auto", ignoreCase = true) -> "Adaptive bitrate"
            quality.contains("4K", ignoreCase = true) -> "Ultra HD · 2160p"
            quality.contains("1080", ignoreCase = true) -> "Full HD · 1080p"
            quality.contains("720", ignoreCase = true) -> "High Definition · 720p"
            quality.contains("480", ignoreCase = true) -> "Standard · 480p"
            quality.contains("360", ignoreCase = true) -> "Data Saver · 360p"
            else -> "Stream Track"
        }

        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) SelectedTintBg else Color.Transparent)
                .clickable {
                    // Both paths dismiss before their callback runs; the upgrade tag embeds the
                    // label, e.g. Quality(1080p)-Locked.
                    if (isLocked) {
                        onDismiss()
                        onUpgradeClick("Quality($quality)-Locked")
                    } else {
                        onDismiss()
                        onQualitySelected(quality)
                    }
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = quality,
                    color = when {
                        // Selection takes precedence over the muted locked colour.
                        isSelected -> SelectedAccent
                        isLocked -> TextMuted
                        else -> TextPrimary
                    },
                    fontSize = 13.5.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                    fontFamily = manrope
                )
                Text(
                    text = desc,
                    color = if (isSelected) SelectedAccent.copy(alpha = 0.78f) else TextSubtle,
                    fontSize = 11.sp,
                    fontFamily = manrope
                )
            }
            // The lock check comes first, so a row that is both locked and selected shows the
            // crown, not the check.
            if (isLocked) {
                ProCrownBadge(iconSize = 14.dp)
            } else if (isSelected) {
                Icon(PlayerIcons.Check, 
                    contentDescription = "Selected",
                    modifier = Modifier.size(16.dp),
                    tint = SelectedAccent
                )
            }
        }
    }
}
