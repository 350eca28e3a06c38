/*
 * Draws one sort option of a list as a clickable rounded chip in a lazy list. Each call looks the
 * option up by index, compares it with the current selection, and picks background, border, text
 * color and weight from that result; clicks go through a remembered CatalogSortClick.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandGold
import com.example.ui.theme.darkSurface1

// Lazy list item content for one sort option chip; the selected option is highlighted in gold.
internal class CatalogSortItemContent(
    private val items: List<CatalogSortOption>,
    private val selectedSort: CatalogSortOption,
    private val onSortSelected: (CatalogSortOption) -> Unit
) {
    /**
     * scope is never read; an index outside items makes the list lookup throw.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope?,
        index: Int,
    ) {
        val option = items[index]
        // Equality, not identity, decides which chip is highlighted.
        val isSelected = option == selectedSort
        // Click handler is kept across recompositions while the callback and option stay the same.
        val onClick = remember(onSortSelected, option) { CatalogSortClick(onSortSelected, option) }
        // Clip comes before background and clickable so the fill and the ripple stay inside the
        // rounded corners; padding comes last so it sits inside the clickable area.
        val modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (isSelected) brandGold.copy(alpha = 0.20f) else darkSurface1)
            .border(
                0.8.dp,
                if (isSelected) brandGold else Color.White.copy(alpha = 0.08f),
                RoundedCornerShape(14.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 5.dp)
        // Box centers the label within the padded chip.
        Box(modifier, contentAlignment = Alignment.Center) {
            androidx.compose.material3.Text(
                text = option.label,
                color = if (isSelected) brandGold else Color.White.copy(alpha = 0.75f),
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                fontFamily = FontFamily.SansSerif
            )
        }
    }
}
