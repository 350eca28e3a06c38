/*
 * Draws one filter chip in a lazy list and makes its category the selected one when tapped. The
 * selection lives in the shared MutableState, so writing it recomposes every chip that reads it,
 * and the highlight moves from the old chip to the tapped one.
 */
package com.example.ui.player

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.brandPrimary

@Composable
internal fun LazyItemScope.CategoryChipContent(
        category: String,
        selectedCategoryFilter: MutableState<String>
) {
    // This is an exact string match, so a chip is highlighted only when the filter equals its
    // category.
    val isSelected = selectedCategoryFilter.value == category
    val chipColor = if (isSelected) brandPrimary else CardBg
    val chipBorder = if (isSelected) BorderStroke(1.dp, brandPrimary) else BorderStroke(1.dp, CardBorder)

    Surface(
            shape = RoundedCornerShape(16.dp),
            color = chipColor,
            border = chipBorder,
            modifier = Modifier.clickable { selectedCategoryFilter.value = category },
            content = CategoryChipLabel(isSelected, category)
    )
}
