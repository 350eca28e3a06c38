/*
 * Draws one dub-language option as a rounded clickable card in a lazy list. invoke runs per item
 * index and compares the option's normalized label with selectedDubLanguage. That result sets the
 * fill and border colors. A remembered DubOptionClick, built from the option and activeMedia,
 * handles taps, and DubOptionContent draws the card body.
 */
package com.example.ui.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.AudioSelectionRepository
import com.example.data.api.DubOption
import com.example.model.MediaItem
import com.example.ui.theme.brandPrimary
import com.example.ui.theme.cardGray
import com.example.ui.theme.elevatedSurface

import kotlinx.coroutines.CoroutineScope

class DubOptionItem(
    private val items: List<DubOption>,
    private val activeMedia: MutableState<MediaItem>,
    private val coroutineScope: CoroutineScope,
    private val selectedDubLanguage: State<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie inside items, or this throws IndexOutOfBoundsException.
        val option = items[index]
        val optionLang = AudioSelectionRepository.normalizeLanguageName(option.label)
        // Reading the State here makes the item recompose when the selection changes. For example,
        // "english" matches a normalized "English" because the comparison ignores case.
        val selectedLanguage = selectedDubLanguage.value
        // Any two "Original" tracks count as the same selection.
        val isSelected = selectedLanguage.equals(optionLang, ignoreCase = true)
                || (selectedDubLanguage.value.startsWith("Original", ignoreCase = true)
                && optionLang.startsWith("Original", ignoreCase = true)
                )
        val elementColor = if (isSelected) brandPrimary else cardGray
        val shape = RoundedCornerShape(16.dp)
        // The border follows selection too, so a selected card shows brandPrimary as both fill and
        // outline.
        val border = BorderStroke(1.dp, if (isSelected) brandPrimary else elevatedSurface)
        // Keyed on all four inputs, so the same handler is kept across recompositions until one of
        // them changes.
        val remembered = remember(optionLang, option, coroutineScope, activeMedia) {
            DubOptionClick(optionLang, option, coroutineScope, activeMedia)
        }
        Surface(
            modifier = Modifier.clickable(onClick = remembered),
            shape = shape,
            color = elementColor,
            border = border,
            content = {
                DubOptionContent(isSelected, optionLang)
            }
        )
    }
}
