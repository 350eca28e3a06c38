/*
 * Renders one row of a lazy list of subtitle options, taking the option at the given index in
 * items. Each row works out whether it is the current selection, and that result sets its
 * background tint, text colour and weight, and whether a check icon shows. Nothing is highlighted
 * while subtitles are disabled. Tapping a row runs a SubtitleOptionSelectAction built from the
 * option and both selection callbacks.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.manrope

/**
 * Holds the options and the current selection state that invoke reads for each row index.
 */
internal class SubtitleOptionItem(
    private val items: List<SubtitleOption>,
    private val isSubtitleEnabled: Boolean,
    private val selectedSubtitleTrack: SubtitleOption?,
    private val selectedSubtitle: String,
    private val onSubtitleOptionSelected: (SubtitleOption) -> Unit,
    private val onSubtitleSelected: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val option = items[index]
        // A chosen track is matched by id; without one, the subtitle language is compared instead.
        val isSelected = isSubtitleEnabled && (
            (selectedSubtitleTrack != null && selectedSubtitleTrack.id == option.id) ||
            (selectedSubtitleTrack == null && selectedSubtitle.equals(option.language, ignoreCase = true))
        )
        // The click action is remembered on its three inputs, so it is rebuilt only when one of
        // them changes. Padding comes after clip and clickable, so the tinted background and tap
        // area include the padded space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSelected) SelectedTintBg else Color.Transparent)
                .clickable(onClick = remember(onSubtitleOptionSelected, option, onSubtitleSelected) { SubtitleOptionSelectAction(onSubtitleOptionSelected, option, onSubtitleSelected) })
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label the leftover width. A long language name is then cut to
            // one ellipsized line instead of pushing the check icon out of the row.
            Text(
                text = option.language,
                modifier = Modifier.weight(1f),
                color = if (isSelected) SelectedAccent else TextPrimary,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                fontFamily = manrope,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Only the selected row shows the check icon, tinted with the same accent as its text.
            if (isSelected) {
                Icon(
                    imageVector = PlayerIcons.CheckCircle,
                    contentDescription = "Selected",
                    modifier = Modifier.size(15.dp),
                    tint = SelectedAccent,
                )
            }
        }
    }
}
