/*
 * Renders one selectable type chip for a lazy list row. It looks up the string at the given index
 * and compares it with the shared selection state. On click it writes that string back into the
 * state, which recomposes every chip that reads it. Unlike the other label classes, this chip
 * draws its own clickable Surface, so its background and text color both follow the selection.
 */
package com.example.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary

class RequestMediaItemContent(private val items: List<String>, private val selectedTypeDelegate: MutableState<String>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val type = items[index]
        // Strings are compared by value, so if items holds two equal strings, both chips show as
        // selected at the same time.
        val isSelected = selectedTypeDelegate.value == type
        val chipShape = RoundedCornerShape(12.dp)
        // A selected chip takes brandPrimary with black text. The others take a fixed color with
        // white text.
        Surface(
            modifier = Modifier.clickable { selectedTypeDelegate.value = type },
            shape = chipShape,
            color = if (isSelected) brandPrimary else Color(0xFF1C2232)
        ) {
            Text(
                text = type,
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                color = if (isSelected) Color.Black else Color.White,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}
