/*
 * Renders one row of a language picker inside a lazy list. It takes the option at index and
 * decides whether it is selected, either by a case-insensitive label match or by the "orig" rule.
 * That flag sets the row's background, the text colour and weight, and a trailing check icon. A
 * tap reports the option and then calls onDismiss.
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

@Composable
internal fun LazyItemScope.LanguageOptionItem(
    items: List<AudioLanguageOption>,
    index: Int,
    selectedLanguage: String,
    onLanguageSelected: (AudioLanguageOption) -> Unit,
    onDismiss: () -> Unit
) {
    // items.get(index) throws if index is outside the list, so the caller must pass an index that
    // belongs to items.
    val langOpt: AudioLanguageOption = items.get(index)
    // A selection starting with "Original" also marks the "orig" option as selected
    val isSelected =
        selectedLanguage.equals(langOpt.label, ignoreCase = true) || (selectedLanguage.startsWith(
            "Original", ignoreCase = true
        ) && langOpt.id == "orig")
    // Clip comes before background, so the fill has rounded corners; the clickable chained after
    // it is clipped to the same shape.
    val optionModifier = Modifier
        .fillMaxWidth()
        .height(46.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(if (isSelected) SheetSelectedBg else SheetCardBg)
    // Remembered on the callbacks and the option, so a recomposition with the same inputs reuses
    // one click lambda.
    val onClick: () -> Unit = remember(onLanguageSelected, langOpt, onDismiss) {
        {
            // The choice is reported before onDismiss runs; swapping the two lines would dismiss
            // before the selection callback fires.
            onLanguageSelected(langOpt)
            onDismiss()
        }
    }
    Row(
        modifier = optionModifier.then(
            Modifier.clickable(onClick = onClick).padding(
                horizontal = 14.dp,
                vertical = 0.dp
            )
        ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = langOpt.label,
            color = if (isSelected) SheetAccent else SheetTextPrimary,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = manrope
        )
        // Only the selected row draws the check mark, and SpaceBetween keeps the label at the left
        // edge in either case.
        if (isSelected) {
            Icon(
                imageVector = PlayerIcons.Check,
                contentDescription = "Selected",
                modifier = Modifier.size(16.dp),
                tint = SheetAccent
            )
        }
    }
}
