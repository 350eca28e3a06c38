package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.glassBorder
import com.example.ui.theme.glassCardDark
import com.example.ui.theme.glassElevatedDark
import com.example.ui.theme.glassSurfaceDark

/**
 * Glass container: clipped fill with a vertical gradient border.
 */
fun Modifier.glassmorphism(
    shape: Shape = RoundedCornerShape(16.dp),
    backgroundColor: Color = glassCardDark,
    borderColor: Color = glassBorder,
    borderWidth: Dp = 1.dp,
): Modifier = this
    .clip(shape)
    .background(backgroundColor)
    .border(
        width = borderWidth,
        brush = Brush.verticalGradient(
            colors = listOf(
                borderColor,
                borderColor.copy(alpha = 0.08f),
                borderColor.copy(alpha = 0.20f)
            )
        ),
        shape = shape
    )

/**
 * Glass style for bottom sheets.
 */
fun Modifier.glassmorphismSheet(
    shape: Shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
): Modifier = this
    .clip(shape)
    .background(glassElevatedDark)
    .border(
        width = 1.dp,
        brush = Brush.verticalGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.22f),
                Color.White.copy(alpha = 0.05f)
            )
        ),
        shape = shape
    )

/**
 * Gradient glass for the header bar.
 */
fun Modifier.glassmorphismHeader(
    shape: Shape = RectangleShape,
): Modifier = this
    .background(
        Brush.verticalGradient(
            colors = listOf(
                glassSurfaceDark,
                glassSurfaceDark.copy(alpha = 0.85f)
            )
        )
    )
    .border(
        width = 0.8.dp,
        brush = Brush.verticalGradient(
            colors = listOf(
                Color.White.copy(alpha = 0.15f),
                Color.Transparent
            )
        ),
        shape = shape
    )
