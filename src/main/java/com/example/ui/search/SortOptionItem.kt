/*
 * Draws one selectable sort-option chip for a lazy list slot, choosing fill, border and label
 * style from whether the option at index i equals the shared sort state. Reading that state here
 * recomposes each chip when the chosen option changes.
 */
package com.example.ui.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SortOptionItem(
    private val items: Array<SortOption>,
    private val sortByDelegate: MutableState<SortOption>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val opt = items[i]
        val isSelected = sortByDelegate.value == opt
        val shape = RoundedCornerShape(16.dp)
        // The selected fill is a fixed literal colour here, not BrandPrimary as in CategoryItem.
        val sortBgColor = if (isSelected) Color(0xFFFFB800) else Color(0xFF1C2232)
        val borderStroke = if (!isSelected) BorderStroke(0.5.dp, Color(0xFF2E3440)) else null
        // Rebuilt only when this slot's option ordinal changes, so recompositions reuse the
        // handler.
        val onClick = remember(opt.ordinal) { SortOptionClick(opt, sortByDelegate) }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = sortBgColor,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
            border = borderStroke
        ) {
            SortOptionLabel(opt, isSelected)()
        }
    }
}
