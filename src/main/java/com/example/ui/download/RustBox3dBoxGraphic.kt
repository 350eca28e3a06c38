package com.example.ui.download

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke

import com.example.ui.theme.brandPrimary

/**
 * Procedural Compose Canvas drawing an isometric box.
 *
 * Three faces, each filled and outlined in the brand color:
 *  - top face — lightest fill
 *  - left face — darker fill
 *  - right face — darkest fill
 *
 * Plus a highlight strip in the brand color running down the middle.
 */
@Composable
fun RustBox3dBoxGraphic(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Every point is a fraction of the canvas size, so the box scales with whatever size the
        // modifier gives. A zero-size canvas collapses all points to the origin.
        val cx = w * 0.5f
        val top = h * 0.15f
        val middle = h * 0.45f
        val bottom = h * 0.85f
        val leftX = w * 0.15f
        val rightX = w * 0.85f

        // Top face — lightest.
        val topFace = Path().apply {
            // With h = 100, the apex is at y 15, the side corners at 33, the front corner at 50,
            // and the bottom at 85.
            moveTo(cx, top)
            lineTo(rightX, middle - h * 0.12f)
            lineTo(cx, middle + h * 0.05f)
            lineTo(leftX, middle - h * 0.12f)
            close()
        }
        // The fill goes before the outline so the stroke stays visible on top of it.
        drawPath(
            path = topFace,
            color = Color(0xFF2A3648)
        )
        drawPath(
            path = topFace,
            color = brandPrimary.copy(alpha = 0.4f),
            style = Stroke(width = 2f)
        )

        // Left face — partial shading.
        val leftFace = Path().apply {
            // The side edges drop from 33 to 68 and the front edge from 50 to 85 (with h = 100).
            // Both are 0.35h, so the vertical edges stay parallel and equal.
            moveTo(leftX, middle - h * 0.12f)
            lineTo(cx, middle + h * 0.05f)
            lineTo(cx, bottom)
            lineTo(leftX, bottom - h * 0.17f)
            close()
        }
        drawPath(
            path = leftFace,
            color = Color(0xFF1E2838)
        )
        drawPath(
            path = leftFace,
            color = brandPrimary.copy(alpha = 0.3f),
            style = Stroke(width = 2f)
        )

        // Right face — heavier shading.
        val rightFace = Path().apply {
            moveTo(cx, middle + h * 0.05f)
            lineTo(rightX, middle - h * 0.12f)
            lineTo(rightX, bottom - h * 0.17f)
            lineTo(cx, bottom)
            close()
        }
        drawPath(
            path = rightFace,
            color = Color(0xFF141D2B)
        )
        drawPath(
            path = rightFace,
            color = brandPrimary.copy(alpha = 0.3f),
            style = Stroke(width = 2f)
        )

        // Highlight strip — suggests depth.
        val sideStrip = Path().apply {
            // This is drawn last so it overlays the faces beneath it.
            moveTo(cx - w * 0.05f, top + h * 0.08f)
            lineTo(cx + w * 0.05f, top + h * 0.05f)
            lineTo(cx + w * 0.05f, middle + h * 0.05f)
            lineTo(cx - w * 0.05f, middle + h * 0.07f)
            close()
        }
        drawPath(
            path = sideStrip,
            color = brandPrimary.copy(alpha = 0.6f)
        )
    }
}
