/*
 * Draws one selectable pill chip for a lazy list item, looked up by index. Tapping it reports that
 * chip's text through the callback. Whether it shows as selected comes from comparing its text
 * with the selected value.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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

@Composable
fun LazyItemScope.RankingChipContent(
    items: List<String>,
    selectedChip: String,
    onChipSelected: (String) -> Unit,
    index: Int,
) {
    // index must lie within items; otherwise this lookup throws.
    val chip = items[index]
    // Selection uses string equality, so duplicate labels in items all show as selected at once.
    val selected = chip == selectedChip
    // Remembered per callback and chip, so recomposition reuses the same click lambda unless
    // either of them changes.
    val onTap = remember(onChipSelected, chip) { { onChipSelected(chip) } }
    Box(
        modifier = Modifier
            .height(28.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) Color(0xFFF1F5F9) else Color(0xFF232323))
            .clickable(onClick = onTap)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {

        // A selected chip shows dark bold text on the light fill; the others show translucent
        // white medium text on the dark fill.
        Text(
            text = chip,
            color = if (selected) Color(0xFF0F172A) else Color.White.copy(alpha = 0.85f),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            fontFamily = FontFamily.SansSerif,
            letterSpacing = 0.sp
        )
    }
}
