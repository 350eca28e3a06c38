/*
 * Draws one row of an audio language list: invoke looks up the option at the given index, decides
 * whether it matches the current selection, and shows its label with a tint and check mark when it
 * does. Tapping the row sends the option's label to onAudioSelected through a remembered
 * AudioSelectAction.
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AudioSelectionRepository
import com.example.ui.theme.manrope

internal class AudioLanguageItem(
    private val items: List<AudioLanguageOption>,
    private val selectedAudio: String,
    private val onAudioSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or List.get throws IndexOutOfBoundsException.
        val option = items[index]
        // Both the option label and the selected value go through the same canonicalLangKey, so
        // the second test below compares like with like. The exact test still matches "english"
        // against the label "English" even when the key is blank.
        val canonicalOption = AudioSelectionRepository.canonicalLangKey(option.label)
        val canonicalSelected = AudioSelectionRepository.canonicalLangKey(selectedAudio)
        // Selected on an exact label match or on a matching non-blank canonical language key
        val isSelected = selectedAudio.equals(option.label, ignoreCase = true) ||
            (canonicalOption.isNotBlank() && canonicalOption == canonicalSelected)
        // Modifier order matters: clip comes before background so the tint has rounded corners,
        // and padding comes after clickable so the padded area also takes taps. remember keyed on
        // the callback and the option keeps the same AudioSelectAction across recompositions while
        // both stay equal.
        val modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) SelectedTintBg else Color.Transparent)
            .clickable(onClick = remember(onAudioSelected, option) { AudioSelectAction(onAudioSelected, option) })
            .padding(horizontal = 10.dp, vertical = 9.dp)
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the label the width left over, so the check mark stays at the end,
            // and a long label is cut to one line with an ellipsis.
            Text(
                text = option.label,
                modifier = androidx.compose.ui.Modifier.weight(1f),
                color = if (isSelected) SelectedAccent else TextPrimary,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                fontFamily = manrope,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Only a selected row reserves room for the 15.dp check icon.
            if (isSelected) {
                Icon(
                    imageVector = PlayerIcons.Check,
                    contentDescription = "Selected",
                    modifier = androidx.compose.ui.Modifier.size(15.dp),
                    tint = SelectedAccent
                )
            }
        }
    }
}
