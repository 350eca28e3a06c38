package com.example.ui.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The crown is drawn on a Canvas rather than loaded as an image, so it scales with iconSize.
 */
@Composable
fun ProCrownBadge(
    modifier: Modifier = Modifier,
    iconSize: Dp = 16.dp
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 10.dp, bottomStart = 3.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFFFD54F),
                        Color(0xFFFFB300)
                    )
                )
            )
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        // The Canvas is sized from iconSize, so 16dp gives a drawing area of 11.52dp by 9.28dp.
        Canvas(modifier = Modifier.size(width = iconSize * 0.72f, height = iconSize * 0.58f)) {
            val w = size.width
            val h = size.height
            
            // Main crown body fill
            val crownPath = Path().apply {
                // Every point is a fraction of the canvas size, so the outline keeps its shape at
                // any iconSize; it runs from bottom-left up through three peaks to bottom-right.
                moveTo(w * 0.12f, h * 0.88f)
                lineTo(w * 0.08f, h * 0.22f)
                lineTo(w * 0.36f, h * 0.52f)
                lineTo(w * 0.50f, h * 0.12f)
                lineTo(w * 0.64f, h * 0.52f)
                lineTo(w * 0.92f, h * 0.22f)
                lineTo(w * 0.88f, h * 0.88f)
                // close() draws the base edge back to the starting point so the fill has a flat
                // bottom.
                close()
            }
            drawPath(crownPath, color = Color(0xFF1B1E28))
            
            // V-shaped stroke near the bottom of the crown
            val vPath = Path().apply {
                moveTo(w * 0.38f, h * 0.64f)
                lineTo(w * 0.50f, h * 0.76f)
                lineTo(w * 0.62f, h * 0.64f)
            }
            // The stroke is drawn after the body so it sits on top, and its width follows the
            // canvas, e.g. 11.52dp wide gives about 1.38dp.
            drawPath(
                path = vPath,
                color = Color(0xFFFFD54F),
                style = Stroke(
                    width = w * 0.12f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        }
    }
}
