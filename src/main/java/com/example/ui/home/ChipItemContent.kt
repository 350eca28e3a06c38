/*
 * Renders the chip at a given index of the group list inside a lazy list item. It highlights the
 * chip when its text matches the shared selected-group state, and writes that group into the state
 * on tap. Because the state is shared with the caller, a tap recomposes every chip that reads it
 * and moves the highlight.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Draws one group chip; tapping it makes that group the selected one. */
class ChipItemContent(
    val items: List<String>,
    val selectedGroupState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // The match ignores case, so a chip showing "News" counts as selected while the state
        // holds "news".
        val isSelected = group.equals(selectedGroupState.value, ignoreCase = true)
        // Keyed on the group, so the same click lambda is reused across recompositions until this
        // slot shows a different group.
        val onClick = remember(group) { { selectedGroupState.value = group } }
        Box(
            modifier = Modifier
                .height(28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(if (isSelected) 0xFFF1F5F9 else 0xFF232323))
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = group,
                color = if (isSelected) Color(0xFF0F172A) else Color.White.copy(alpha = 0.85f),
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
