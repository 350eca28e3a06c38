/*
 * Draws one selectable category chip for a list index, reading and writing a shared
 * selected-category state. Each chip compares its own label with that state to pick its highlight
 * colors. A click stores the label back into the state, which recomposes every chip that reads it.
 */
package com.example.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BrandPrimary
import com.example.ui.theme.CardGray

// Category chip shown for each entry of the category row.
class TVChannelNavPageItemContent(
    private val items: List<String>,
    private val selectedCategory: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws if index falls outside items, so callers must pass indices below the list size.
        val category = items[index]
        // This is plain string equality, so duplicate labels in items all highlight when either
        // one is chosen.
        val selected = selectedCategory.value == category
        val modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) BrandPrimary.copy(alpha = 0.2f) else CardGray)
            .border(0.8.dp, if (selected) BrandPrimary else Color(0x22FFFFFF), RoundedCornerShape(12.dp))
        // Keyed on category so the click lambda is rebuilt only when this slot shows a different
        // label.
        val onClick = remember(category) { { selectedCategory.value = category } }
        Box(
            modifier = modifier
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 6.dp)
        ) {
            Text(
                text = category,
                color = if (selected) BrandPrimary else Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
            )
        }
    }
}
