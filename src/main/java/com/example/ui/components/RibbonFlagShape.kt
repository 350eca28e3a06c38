/*
 * Outlines a rectangle whose bottom edge has a V notch cut upward to its midpoint. The notch depth
 * is a fraction of the height.
 */
package com.example.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class RibbonFlagShape(private val notchPercent: Float = 0.22f) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            lineTo(size.width, size.height)
            // The notch tip sits at mid-width; with a height of 100 and the default 0.22, it lands
            // at y 78.
            lineTo(size.width / 2f, size.height * (1f - notchPercent))
            lineTo(0f, size.height)
            close()
        }
        return Outline.Generic(path)
    }
}
