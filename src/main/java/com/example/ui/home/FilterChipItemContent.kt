/*
 * Draws one selectable filter chip as a lazy list item. The class holds the chip labels, the
 * selected label and a callback, and invoke draws the chip at the given index.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class FilterChipItemContent(
    private val items: List<String>,
    private val selectedChip: String,
    private val onChipSelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException unless index is within items, so callers must pass
        // indices below items.size.
        val chip = items[index]
        // Selection matches on label text, so duplicate labels would all show as selected.
        val isSelected = chip == selectedChip
        // Clipping before background makes the fill follow the shape; a 14dp radius on 28dp height
        // gives fully rounded ends. The click passes the label, not the index.
        Box(
            modifier = Modifier.height(28.dp).clip(RoundedCornerShape(14.dp)).background(if (isSelected) Color(0xFFF1F5F9) else Color(0xFF232323)).clickable { onChipSelected(chip) }.padding(horizontal = 14.dp, vertical = 0.dp),
            contentAlignment = Alignment.Center
        ) { Text(chip, fontSize = 13.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium, color = if (isSelected) Color(0xFF0F172A) else Color.White.copy(alpha = 0.85f), fontFamily = FontFamily.SansSerif, letterSpacing = 0.sp) }
    }
}
