/*
 * Draws a year label whose text colour follows selection, black when selected and white otherwise,
 * at a fixed 12 sp size with padding that sets the chip's inner spacing.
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

@Composable
private fun SearchFilterYearText(isSelected: Boolean, yr: String) {
    Text(
        text = yr,
        color = if (isSelected) Color.Black else Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
    )
}
