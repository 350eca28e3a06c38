/*
 * Holds one star's display fields; the default gradient runs from a dark color to cardGray.
 */
package com.example.ui.home

import androidx.compose.ui.graphics.Color
import com.example.ui.theme.cardGray

data class MovieStarItem(val id: String, val name: String, val imageUrl: String, val gradientColors: List<Color> = listOf(Color(0xFF2A2D39), cardGray))
