/*
 * Adds one clickable chip per year string to a lazy list, all sharing one MutableState. A chip is
 * highlighted when its string equals the state's value, and tapping it writes that string back,
 * which recomposes the chips.
 */
package com.example.ui.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary

/** Year filter chips, one per option. */
internal fun LazyListScope.YearFilterItem(
    items: List<String>,
    yearDelegate: MutableState<String>,
) {
    // No key is passed, so if a string appears twice in the list, both chips show as selected at
    // once.
    items(
        items = items,
    ) { opt: String ->
        val selected = yearDelegate.value == opt
        // Tapping only ever sets the value, so tapping the selected chip again leaves it selected.
        // remember(opt) reuses the same lambda while this slot's option is unchanged.
        Surface(
            modifier = Modifier.clickable(onClick = remember(opt) { { yearDelegate.value = opt } }),
            shape = RoundedCornerShape(16.dp),
            color = if (selected) brandPrimary else Color(0xFF1C2232),
            border = if (!selected) BorderStroke(0.5.dp, Color(0xFF2E3440)) else null,
        ) {
            // A selected chip gets bold black text on the brand fill and has no border.
            Text(
                opt,
                color = if (selected) Color.Black else Color.LightGray,
                fontSize = 11.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            )
        }
    }
}
