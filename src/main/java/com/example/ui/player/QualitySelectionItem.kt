/*
 * Draws one row of a quality list for the entry at a given index. Each quality string is matched
 * by substring to a heading and subtitle. It is then checked against the selected value and the
 * free and pro tier flags to decide whether it is locked. Finally it is wrapped in a remembered
 * QualityOptionAction that the row runs on click. The row's background, text colors and trailing
 * icon follow from the selected and locked states.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.manrope

internal class QualitySelectionItem(
    val items: List<String>,
    val selectedQuality: String,
    val isFreeTier: Boolean,
    val isPro: Boolean,
    val onDismiss: () -> Unit,
    val onNavigateToInvite: () -> Unit,
    val onUpgradeClick: (String) -> Unit,
    val onQualitySelected: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val quality = items[index]
        // Auto matches any selected value that starts with Auto, so a selection such as "Auto
        // (720p)" still marks the Auto row; other entries need a case-insensitive exact match.
        val isSelected = selectedQuality.equals(quality, ignoreCase = true) ||
            (quality.equals("Auto", ignoreCase = true) && selectedQuality.startsWith("Auto", ignoreCase = true))
        
        // Branches are tested in order and match substrings, so "1080p60" yields "1080p" and "Full
        // HD", while a label with no known number, such as "1440p", keeps its raw text and an
        // empty subtitle.
        val (heading, subHeading) = when {
            quality.equals("Auto", ignoreCase = true) -> "Auto" to "Optimal Bitrate"
            quality.contains("4K", ignoreCase = true) || quality.contains("2160", ignoreCase = true) -> "4K" to "Ultra HD"
            quality.contains("1080", ignoreCase = true) -> "1080p" to "Full HD"
            quality.contains("720", ignoreCase = true) -> "720p" to "HD"
            quality.contains("480", ignoreCase = true) -> "480p" to "Standard"
            quality.contains("360", ignoreCase = true) -> "360p" to "Data Saver"
            else -> quality to ""
        }
        
        // Auto, 360 and 480 are never locked, and 720 and 1080 are locked only on the free tier.
        // 4K, 2K or 2160 are locked only when isPro is false, and anything else, e.g. "1440p",
        // stays unlocked.
        val isLocked = when {
            quality.equals("Auto", ignoreCase = true) -> false
            quality.contains("360", ignoreCase = true) || quality.contains("480", ignoreCase = true) -> false
            quality.contains("720", ignoreCase = true) -> isFreeTier
            quality.contains("1080", ignoreCase = true) -> isFreeTier
            (quality.contains("4K", ignoreCase = true) ||
                quality.contains("2K", ignoreCase = true) ||
                quality.contains("2160", ignoreCase = true)) && !isPro -> true
            else -> false
        }

        // Keyed on the lock flag, the label and every callback, so the action is rebuilt when any
        // of them changes instead of keeping a stale lock state.
        val onClick = remember(isLocked, onDismiss, onNavigateToInvite, onUpgradeClick, quality, onQualitySelected) {
            QualityOptionAction(
                optLabel = quality,
                isOptionLocked = isLocked,
                onDismiss = onDismiss,
                onNavigateToInvite = onNavigateToInvite,
                onUpgradeClick = onUpgradeClick,
                onQualitySelected = onQualitySelected,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) SheetSelectedBg else SheetCardBg)
                .clickable(onClick = onClick)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = heading,
                    color = when {
                        // Selected takes priority over locked when picking the heading color.
                        isSelected -> SheetAccent
                        isLocked -> SheetTextMuted
                        else -> SheetTextPrimary
                    },
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    fontFamily = manrope
                )
                // Labels the mapping above does not recognise get an empty subtitle, so the
                // separator and subtitle text are skipped.
                if (subHeading.isNotBlank()) {
                    Text(
                        text = "·  $subHeading",
                        color = if (isSelected) SheetAccent.copy(alpha = 0.78f) else SheetTextSubtle,
                        fontSize = 12.sp,
                        fontFamily = manrope
                    )
                }
            }

            when {
                // A locked row shows the ProCrownBadge even when selected; the check icon appears
                // only on a selected row that is not locked.
                isLocked -> ProCrownBadge(iconSize = 16.dp)
                isSelected -> Icon(
                    imageVector = PlayerIcons.Check,
                    contentDescription = "Selected",
                    modifier = Modifier.size(16.dp),
                    tint = SheetAccent
                )
            }
        }
    }
}
