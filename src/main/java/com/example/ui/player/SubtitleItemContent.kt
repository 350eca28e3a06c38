/*
 * Draws one subtitle entry of a lazy list, looked up by index in a list held by the class. The
 * constructor captures the panel state and callbacks once, and invoke is then called for each item
 * with its index. One selection flag, computed per row, drives the background, the label colour
 * and weight, and whether a check icon appears.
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.manrope

/**
 * Renders one row of the subtitle panel list:
 *  • Highlighted when subtitles are enabled and this track is the selected one
 *  • Taps call [onSubtitleTrackSelected] then dismiss the sheet
 *  • Text is constrained to one line so long subtitle names don't overflow
 */
internal class SubtitleItemContent(
    private val items: List<SubtitleOption>,
    private val isSubtitleEnabled: Boolean,
    private val selectedSubtitleTrack: SubtitleOption?,
    private val onSubtitleTrackSelected: (SubtitleOption) -> Unit,
    private val onDismiss: () -> Unit,
)
{
    /**
     * Declared as an operator, so an instance can be called like a function with the item scope
     * and index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int)
    {
        // The index must lie within 0 until items.size, or the list lookup throws.
        val option = items[i]
        // Rows match by id, not by instance, so an equal-id copy of the selected track still
        // highlights. When subtitles are disabled, no row highlights, even if its id matches the
        // selected track.
        val selected = isSubtitleEnabled && selectedSubtitleTrack?.id == option.id
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (selected) SheetSelectedBg else SheetCardBg)
                .clickable(
                    onClick = remember(onSubtitleTrackSelected, option, onDismiss) {
                        {
                            // The remember keys rebuild this lambda only when the callback, option
                            // or dismiss handler changes. The selection is reported before
                            // onDismiss runs.
                            onSubtitleTrackSelected(option)
                            onDismiss()
                        }
                    }
                )
                .padding(horizontal = 14.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        )
        {
            // Weight 1 gives the label the width left over after the icon, so a long name
            // ellipsizes instead of pushing the icon out.
            Text(
                text = option.displayLabel,
                modifier = Modifier.weight(1f),
                color = if (selected) SheetAccent else SheetTextPrimary,
                fontSize = 13.5.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                fontFamily = manrope,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The icon exists only on the selected row, so other rows show the label alone.
            if (selected )
                Icon(
                    imageVector = PlayerIcons.CheckCircle,
                    contentDescription = "Active subtitle",
                    modifier = Modifier.size(16.dp),
                    tint = SheetAccent,
                )
        }
    }//invoke
}//SubtitleItemContent
