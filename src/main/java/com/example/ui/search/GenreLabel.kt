/*
 * Draws the text of one genre chip in Compose. The caller passes isSelected, so this label never
 * reads the shared genre state itself and only changes its text color.
 */
package com.example.ui.search

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class GenreLabel(private val isSelected: Boolean, private val g: String) {
    @Composable
    operator fun invoke() {
        // Font size, weight and padding are the same as in the other label classes, so change them
        // together to keep the chips uniform.
        Text(
            text = g,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            color = if (isSelected) Color.Black else Color.White,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
        )
    }

}
