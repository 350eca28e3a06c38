/*
 * Provides the player's drawn graphics: a gold badge painted straight onto a Canvas, and a set of
 * vector icons. The badge computes every crown point as a fraction of its canvas, so it rescales
 * with iconSize. Every icon property goes through lucideIcon, whose block calls strokePath or
 * fillPath once per shape; those helpers turn PathBuilder commands into builder paths painted with
 * one shared white brush, and the lazy delegate keeps the built vector after the first read.
 * Viewport units equal dp at the default size, so a stroke width of 1.85 draws 1.85 dp wide on a
 * 24 dp icon.
 */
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder

/**
 * Draws a small gold chip with a dark crown on it. The caller's modifier comes first in the chain,
 * so any size or position set there wraps the clip, gradient and padding that follow.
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
        // The canvas is sized from iconSize and not from the chip. With the default 16 dp it is
        // 11.52 by 9.28 dp, and the chip grows around it by 4 dp on each side horizontally and 2
        // dp vertically.
        Canvas(modifier = Modifier.size(width = iconSize * 0.72f, height = iconSize * 0.58f)) {
            // Width and height are in pixels, and every point below is a fraction of them. The
            // apex therefore always sits at half the width and 12% down, whatever the density or
            // iconSize.
            val w = size.width
            val h = size.height
            
            // Main crown body fill
            val crownPath = Path().apply {
                // The outline starts bottom-left at 0.88h, climbs to the left tip at 0.22h, drops
                // to a valley at 0.52h, rises to the centre peak at 0.12h, and then mirrors about
                // 0.5w. Y grows downward, so smaller fractions are higher.
                moveTo(w * 0.12f, h * 0.88f)
                lineTo(w * 0.08f, h * 0.22f)
                lineTo(w * 0.36f, h * 0.52f)
                lineTo(w * 0.50f, h * 0.12f)
                lineTo(w * 0.64f, h * 0.52f)
                lineTo(w * 0.92f, h * 0.22f)
                lineTo(w * 0.88f, h * 0.88f)
                // close() draws the flat base from (0.88w, 0.88h) back to the start point.
                close()
            }
            // The body is filled with a near-black colour so that it reads against the gold
            // gradient.
            drawPath(crownPath, color = Color(0xFF1B1E28))
            
            // V-shaped stroke near the bottom of the crown
            val vPath = Path().apply {
                // The V is centred on 0.5w, spans 0.38w to 0.62w and dips to 0.76h, so it stays
                // inside the body, whose base is at 0.88h.
                moveTo(w * 0.38f, h * 0.64f)
                lineTo(w * 0.50f, h * 0.76f)
                lineTo(w * 0.62f, h * 0.64f)
            }
            // This is drawn after the body, so the gold line sits on top of the dark fill. Its
            // width is 12% of the canvas width, and the round caps and joins soften both the ends
            // and the tip.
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

/**
 * Lucide-style player glyphs expressed directly as [ImageVector]s.
 *
 * Each icon is built lazily on a 24 dp / 24-unit viewport from white paths,
 * either stroked with round caps and joins or filled.
 */
object PlayerIcons {

    /**
     * This is the default stroke width in viewport units. Some icons override it per path with
     * 1.4, 1.6, 1.65 or 2.2.
     */
    private const val STROKE = 1.85f

    /**
     * The same brush serves as the stroke in strokePath and as the fill in fillPath, so every icon
     * path is white.
     */
    private val StrokeBrush = SolidColor(Color.White)

    /**
     * Sets a 24 dp default size and a matching 24-unit viewport, runs the caller's block, then
     * builds the vector. It is called only from the lazy delegates below, so each icon is built
     * once, on its first read.
     */
    private fun lucideIcon(
        name: String,
        block: ImageVector.Builder.() -> Unit,
    ): ImageVector {
        val builder = ImageVector.Builder(
            name = name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // The block appends paths in call order, and later paths draw over earlier ones.
        builder.block()
        return builder.build()
    }

    /**
     * Applies the block to a fresh PathBuilder and adds its nodes as an outline-only path. Fill is
     * null, so shapes closed with close() stay hollow. Several moveTo calls in one block make
     * separate subpaths that share one stroke width.
     */
    private fun ImageVector.Builder.strokePath(strokeWidth: Float = STROKE, block: PathBuilder.() -> Unit) {
        val pathBuilder = PathBuilder().apply(block)
        // The path is unnamed. strokeLineMiter only affects miter joins, so it has no effect with
        // the round join used here.
        addPath(
            name = "",
            pathData = pathBuilder.nodes,
            fill = null,
            fillAlpha = 1f,
            stroke = StrokeBrush,
            strokeAlpha = 1f,
            strokeLineWidth = strokeWidth,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
        )
    }

    /**
     * Adds the nodes as a solid shape with no outline, so its visible edge is exactly the path
     * geometry. No pathFillType is passed, so the default non-zero rule decides which overlapping
     * areas are filled.
     */
    private fun ImageVector.Builder.fillPath(block: PathBuilder.() -> Unit) {
        val pathBuilder = PathBuilder().apply(block)
        addPath(
            name = "",
            pathData = pathBuilder.nodes,
            fill = StrokeBrush,
            fillAlpha = 1f,
            stroke = null,
            strokeAlpha = 1f,
            strokeLineWidth = 0f,
            strokeLineMiter = 4f,
        )
    }

    // ---------------------------------------------------------------------
    // Transport
    // ---------------------------------------------------------------------

    /** Lucide-style back arrow. */
    val ArrowLeft: ImageVector by lazy { lucideIcon("ArrowLeft") {
        // The shaft runs along y 12 from x 19 to x 5, ending at the tip of the head.
        strokePath {
            moveTo(19f, 12f); horizontalLineTo(5f)
        }
        strokePath {
            // The head is a chevron from (12, 19) through the tip (5, 12) to (12, 5), with legs 7
            // units long on each axis.
            moveTo(12f, 19f); lineTo(5f, 12f); lineTo(12f, 5f)
        }
    } }

    /** Filled play triangle with rounded corners. */
    val Play: ImageVector by lazy { lucideIcon("Play") {
        // The triangle starts on the left edge at y 5.15. Each corner is a cubic curve instead of
        // a sharp vertex; the right tip is rounded by the curve passing x 20 between y 11.55 and
        // 12.45.
        fillPath {
            moveTo(7.5f, 5.15f)
            curveTo(7.5f, 4.35f, 8.38f, 3.87f, 9.05f, 4.30f)
            lineTo(19.40f, 11.15f)
            curveTo(20.00f, 11.55f, 20.00f, 12.45f, 19.40f, 12.85f)
            lineTo(9.05f, 19.70f)
            curveTo(8.38f, 20.13f, 7.5f, 19.65f, 7.5f, 18.85f)
            // close() draws the straight left edge from (7.5, 18.85) back up to (7.5, 5.15).
            close()
        }
    } }

    /** Rounded-bar filled pause mark. */
    val Pause: ImageVector by lazy { lucideIcon("Pause") {
        // The left bar spans x 6.5 to 10.7 and y 4 to 20, so it is 4.2 by 16. Each corner is a
        // 1.5-unit quarter curve, which leaves a flat top of 1.2 units between 8.0 and 9.2.
        fillPath {
            moveTo(6.5f, 5.5f)
            curveTo(6.5f, 4.67f, 7.17f, 4.0f, 8.0f, 4.0f)
            horizontalLineTo(9.2f)
            curveTo(10.03f, 4.0f, 10.7f, 4.67f, 10.7f, 5.5f)
            verticalLineTo(18.5f)
            curveTo(10.7f, 19.33f, 10.03f, 20.0f, 9.2f, 20.0f)
            horizontalLineTo(8.0f)
            curveTo(7.17f, 20.0f, 6.5f, 19.33f, 6.5f, 18.5f)
            close()
        }
        // The right bar mirrors the left about x 12 (6.5 becomes 17.5, and 10.7 becomes 13.3),
        // which leaves a 2.6-unit gap between the bars.
        fillPath {
            moveTo(13.3f, 5.5f)
            curveTo(13.3f, 4.67f, 13.97f, 4.0f, 14.8f, 4.0f)
            horizontalLineTo(16.0f)
            curveTo(16.83f, 4.0f, 17.5f, 4.67f, 17.5f, 5.5f)
            verticalLineTo(18.5f)
            curveTo(17.5f, 19.33f, 16.83f, 20.0f, 16.0f, 20.0f)
            horizontalLineTo(14.8f)
            curveTo(13.97f, 20.0f, 13.3f, 19.33f, 13.3f, 18.5f)
            close()
        }
    } }

    /** Backward 10 s glyph: circular arrow with a "10" mark. */
    val Replay10: ImageVector by lazy { lucideIcon("Replay10") {
        strokePath {
            // The arc has radius 9 and is centred near (12, 12). The large-arc flag with negative
            // sweep takes it from the left point (3, 12) down, around the right side and over the
            // top to (6, 5.3). The line back to (3, 8) leaves the gap at the upper left.
            moveTo(3f, 12f); arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = false, 6f, 5.3f); lineTo(3f, 8f)
        }
        strokePath {
            // The arrowhead is an L whose corner (3, 8) is where the first path ends, so the two
            // strokes meet there.
            moveTo(3f, 3.5f); verticalLineTo(8f); horizontalLineTo(7.5f)
        }
        strokePath(strokeWidth = 1.65f) {
            // The "1" is a vertical bar at x 9.5 from y 10 to 15. It uses a thinner 1.65 width so
            // the digits stay legible inside the arc.
            moveTo(9.5f, 10f); verticalLineTo(15f)
        }
        strokePath(strokeWidth = 1.65f) {
            // The "0" is a closed oval 3.6 wide (x 12.4 to 16) and 5 tall (y 10 to 15), centred at
            // (14.2, 12.5) and built from four quarter curves.
            moveTo(14.2f, 10f)
            curveTo(15.3f, 10f, 16f, 10.9f, 16f, 12.5f)
            curveTo(16f, 14.1f, 15.3f, 15f, 14.2f, 15f)
            curveTo(13.1f, 15f, 12.4f, 14.1f, 12.4f, 12.5f)
            curveTo(12.4f, 10.9f, 13.1f, 10f, 14.2f, 10f)
            close()
        }
    } }

    /** Forward 10 s glyph: circular arrow with a "10" mark. */
    val Forward10: ImageVector by lazy { lucideIcon("Forward10") {
        strokePath {
            // This mirrors Replay10 about x 12: each arrow x becomes 24 minus x (3 to 21, 6 to 18,
            // 7.5 to 16.5). The sweep flips to positive so the arc still takes the long way round,
            // now clockwise.
            moveTo(21f, 12f); arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = true, 18f, 5.3f); lineTo(21f, 8f)
        }
        strokePath {
            moveTo(21f, 3.5f); verticalLineTo(8f); horizontalLineTo(16.5f)
        }
        strokePath(strokeWidth = 1.65f) {
            // The digits keep the same coordinates as in Replay10 and are not mirrored, so "10"
            // reads the same in both icons.
            moveTo(9.5f, 10f); verticalLineTo(15f)
        }
        strokePath(strokeWidth = 1.65f) {
            moveTo(14.2f, 10f)
            curveTo(15.3f, 10f, 16f, 10.9f, 16f, 12.5f)
            curveTo(16f, 14.1f, 15.3f, 15f, 14.2f, 15f)
            curveTo(13.1f, 15f, 12.4f, 14.1f, 12.4f, 12.5f)
            curveTo(12.4f, 10.9f, 13.1f, 10f, 14.2f, 10f)
            close()
        }
    } }

    /** Skip-to-previous glyph (bar + back triangle). */
    val SkipPrevious: ImageVector by lazy { lucideIcon("SkipPrevious") {
        strokePath {
            // The closed triangle points left, with its tip at (9, 12) and its base along x 19
            // from y 4 to 20. It is stroked, not filled.
            moveTo(19f, 20f); lineTo(9f, 12f); lineTo(19f, 4f); close()
        }
        strokePath {
            // The bar at x 5 stands 4 units left of the triangle tip and is 2 units shorter than
            // the triangle at each end.
            moveTo(5f, 19f); verticalLineTo(5f)
        }
    } }

    /** Skip-to-next glyph (forward triangle + bar). */
    val SkipNext: ImageVector by lazy { lucideIcon("SkipNext") {
        strokePath {
            // This mirrors SkipPrevious about x 12: the tip moves from 9 to 15, the base from 19
            // to 5, and the bar from 5 to 19.
            moveTo(5f, 4f); lineTo(15f, 12f); lineTo(5f, 20f); close()
        }
        strokePath {
            moveTo(19f, 5f); verticalLineTo(19f)
        }
    } }

    // ---------------------------------------------------------------------
    // Actions / chrome
    // ---------------------------------------------------------------------

    /** Play in a rounded square (Lucide PlaySquare). */
    val PlaySquare: ImageVector by lazy { lucideIcon("PlaySquare") {
        strokePath {
            // The frame is an 18-by-18 square from (3, 3) to (21, 21). It is drawn clockwise, with
            // each 2-unit corner a small quarter arc with positive sweep.
            moveTo(5f, 3f); horizontalLineTo(19f); arcTo(2f, 2f, 0f, isMoreThanHalf = false, isPositiveArc = true, 21f, 5f); verticalLineTo(19f); arcTo(2f, 2f, 0f, isMoreThanHalf = false, isPositiveArc = true, 19f, 21f); horizontalLineTo(5f); arcTo(2f, 2f, 0f, isMoreThanHalf = false, isPositiveArc = true, 3f, 19f); verticalLineTo(5f); arcTo(2f, 2f, 0f, isMoreThanHalf = false, isPositiveArc = true, 5f, 3f); close()
        }
        // The inner triangle is a hollow outline, with its tip at (16, 12) and its left edge at x
        // 10 from y 8 to 16.
        strokePath { moveTo(10f, 8f); lineTo(16f, 12f); lineTo(10f, 16f); close() }
    } }

    /** Plus glyph (Lucide Plus). */
    val Plus: ImageVector by lazy { lucideIcon("Plus") {
        // Two 14-unit strokes cross at the viewport centre (12, 12).
        strokePath { moveTo(12f, 5f); verticalLineTo(19f) }
        strokePath { moveTo(5f, 12f); horizontalLineTo(19f) }
    } }

    /** Double forward triangle. */
    val FastForward: ImageVector by lazy { lucideIcon("FastForward") {
        // Two hollow triangles, each 9 wide and 14 tall, with tips at x 22 and 11. The left tip
        // stops 2 units short of the right triangle's base at x 13.
        strokePath { moveTo(13f, 19f); lineTo(22f, 12f); lineTo(13f, 5f); close() }
        strokePath { moveTo(2f, 19f); lineTo(11f, 12f); lineTo(2f, 5f); close() }
    } }

    /**
     * This mirrors FastForward about x 12: each x becomes 24 minus x, so the tips move to x 2 and
     * 13.
     */
    val FastRewind: ImageVector by lazy { lucideIcon("FastRewind") {
        strokePath { moveTo(11f, 19f); lineTo(2f, 12f); lineTo(11f, 5f); close() }
        strokePath { moveTo(22f, 19f); lineTo(13f, 12f); lineTo(22f, 5f); close() }
    } }

    val Lock: ImageVector by lazy { lucideIcon("Lock") {
        // The body is an 18-by-10 rectangle (x 3 to 21, y 11 to 21). Each 2-unit corner is a cubic
        // curve with 1.1-unit handles, about 0.55 of the radius, which approximates a quarter
        // circle.
        strokePath {
            moveTo(5f, 11f); horizontalLineTo(19f); curveTo(20.1f, 11f, 21f, 11.9f, 21f, 13f); verticalLineTo(19f)
            curveTo(21f, 20.1f, 20.1f, 21f, 19f, 21f); horizontalLineTo(5f); curveTo(3.9f, 21f, 3f, 20.1f, 3f, 19f)
            verticalLineTo(13f); curveTo(3f, 11.9f, 3.9f, 11f, 5f, 11f); close()
        }
        strokePath {
            // The shackle rises from (7, 11) to (7, 7). The arc then joins (7, 7) and (17, 7),
            // which are exactly one diameter (10) apart, so it is a true half circle over the top
            // before dropping back to (17, 11).
            moveTo(7f, 11f); verticalLineTo(7f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 17f, 7f); verticalLineTo(11f)
        }
    } }

    /**
     * The body is the same as in Lock. The shackle arc instead ends at (16.9, 6) with no right
     * leg, so the shackle stands open on the right.
     */
    val LockOpen: ImageVector by lazy { lucideIcon("LockOpen") {
        strokePath {
            moveTo(5f, 11f); horizontalLineTo(19f); curveTo(20.1f, 11f, 21f, 11.9f, 21f, 13f); verticalLineTo(19f)
            curveTo(21f, 20.1f, 20.1f, 21f, 19f, 21f); horizontalLineTo(5f); curveTo(3.9f, 21f, 3f, 20.1f, 3f, 19f)
            verticalLineTo(13f); curveTo(3f, 11.9f, 3.9f, 11f, 5f, 11f); close()
        }
        strokePath {
            moveTo(7f, 11f); verticalLineTo(7f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 16.9f, 6f)
        }
    } }

    /** Speaker with two sound arcs. */
    val VolumeHigh: ImageVector by lazy { lucideIcon("VolumeHigh") {
        // The speaker outline is a back plate from x 2 to 6 and y 9 to 15, flaring to a cone edge
        // at x 11 from y 5 to 19. The 5-unit arc is centred near (12, 12) and runs between the
        // points at ±45° (offset 3.54), bulging right.
        strokePath { moveTo(11f, 5f); lineTo(6f, 9f); horizontalLineTo(2f); verticalLineTo(15f); horizontalLineTo(6f); lineTo(11f, 19f); close() }
        strokePath { moveTo(15.54f, 8.46f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 15.54f, 15.54f) }
        // The outer arc has radius 10 around the same centre; its endpoints sit 7.07 units, which
        // is 10 divided by √2, from the centre on each axis.
        strokePath { moveTo(19.07f, 4.93f); arcTo(10f, 10f, 0f, isMoreThanHalf = false, isPositiveArc = true, 19.07f, 19.07f) }
    } }

    /** Speaker with one sound arc. */
    val VolumeLow: ImageVector by lazy { lucideIcon("VolumeLow") {
        // This is the same speaker and inner arc as VolumeHigh, with the outer arc left out.
        strokePath { moveTo(11f, 5f); lineTo(6f, 9f); horizontalLineTo(2f); verticalLineTo(15f); horizontalLineTo(6f); lineTo(11f, 19f); close() }
        strokePath { moveTo(15.54f, 8.46f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 15.54f, 15.54f) }
    } }

    /** Speaker crossed. */
    val VolumeMute: ImageVector by lazy { lucideIcon("VolumeMute") {
        strokePath { moveTo(11f, 5f); lineTo(6f, 9f); horizontalLineTo(2f); verticalLineTo(15f); horizontalLineTo(6f); lineTo(11f, 19f); close() }
        // The cross is a 6-by-6 box (x 16 to 22, y 9 to 15) in place of the sound arcs, drawn as
        // two separate diagonal strokes.
        strokePath { moveTo(22f, 9f); lineTo(16f, 15f) }
        strokePath { moveTo(16f, 9f); lineTo(22f, 15f) }
    } }

    /** Subtitles / closed captions – enabled state. */
    val Subtitles: ImageVector by lazy { lucideIcon("Subtitles") {
        strokePath {
            // The frame is 20 by 14 (x 2 to 22, y 5 to 19), with 2-unit corners drawn as cubic
            // curves.
            moveTo(4f, 5f); horizontalLineTo(20f); curveTo(21.1f, 5f, 22f, 5.9f, 22f, 7f); verticalLineTo(17f)
            curveTo(22f, 18.1f, 21.1f, 19f, 20f, 19f); horizontalLineTo(4f); curveTo(2.9f, 19f, 2f, 18.1f, 2f, 17f)
            verticalLineTo(7f); curveTo(2f, 5.9f, 2.9f, 5f, 4f, 5f); close()
        }
        strokePath {
            // The caption lines sit at y 13 and y 16, each split into two dashes with a gap. Each
            // moveTo starts a new subpath, so all four dashes share one stroke.
            moveTo(6f, 13f); horizontalLineTo(10f); moveTo(14f, 13f); horizontalLineTo(18f)
            moveTo(6f, 16f); horizontalLineTo(13f); moveTo(16f, 16f); horizontalLineTo(18f)
        }
    } }

    /** Subtitles / closed captions – disabled (struck) state. */
    val SubtitlesOff: ImageVector by lazy { lucideIcon("SubtitlesOff") {
        // The slash runs corner to corner from (3, 3) to (21, 21).
        strokePath { moveTo(3f, 3f); lineTo(21f, 21f) }
        strokePath {
            // Only two pieces of the frame remain: the top edge from x 9 round to the right side
            // down to y 16, and the left side down to the bottom edge ending at x 16. This leaves
            // gaps at the top-left and bottom-right, where the slash passes (5, 5) and (19, 19).
            // The caption lines are left out.
            moveTo(9f, 5f); horizontalLineTo(20f); curveTo(21.1f, 5f, 22f, 5.9f, 22f, 7f); verticalLineTo(16f)
        }
        strokePath {
            moveTo(2f, 7f); verticalLineTo(17f); curveTo(2f, 18.1f, 2.9f, 19f, 4f, 19f); horizontalLineTo(16f)
        }
    } }

    /** Picture-in-picture glyph. */
    val Pip: ImageVector by lazy { lucideIcon("Pip") {
        strokePath {
            // The outer frame is left open: it starts on the right side at y 10, goes over the top
            // and down the left, and stops on the bottom edge at x 9. That leaves the lower-right
            // corner free for the small window.
            moveTo(21f, 10f); verticalLineTo(6f); curveTo(21f, 4.9f, 20.1f, 4f, 19f, 4f); horizontalLineTo(5f); curveTo(3.9f, 4f, 3f, 4.9f, 3f, 6f); verticalLineTo(18f)
            curveTo(3f, 19.1f, 3.9f, 20f, 5f, 20f); horizontalLineTo(9f)
        }
        strokePath {
            // The small window is 9 by 7 (x 12 to 21, y 13 to 20), with 1-unit corners. Its right
            // and bottom edges line up with the outer frame's right side and bottom edge.
            moveTo(13f, 13f); horizontalLineTo(20f); curveTo(20.55f, 13f, 21f, 13.45f, 21f, 14f); verticalLineTo(19f)
            curveTo(21f, 19.55f, 20.55f, 20f, 20f, 20f); horizontalLineTo(13f); curveTo(12.45f, 20f, 12f, 19.55f, 12f, 19f)
            verticalLineTo(14f); curveTo(12f, 13.45f, 12.45f, 13f, 13f, 13f); close()
        }
    } }

    /** Fullscreen / expand corners. */
    val Maximize: ImageVector by lazy { lucideIcon("Maximize") {
        // Four separate corner brackets. Each leg reaches 5 units from its corner, such as 3 to 8,
        // with a 2-unit rounded bend, and the middle of every side stays open.
        strokePath { moveTo(8f, 3f); horizontalLineTo(5f); curveTo(3.9f, 3f, 3f, 3.9f, 3f, 5f); verticalLineTo(8f) }
        strokePath { moveTo(21f, 8f); verticalLineTo(5f); curveTo(21f, 3.9f, 20.1f, 3f, 19f, 3f); horizontalLineTo(16f) }
        strokePath { moveTo(3f, 16f); verticalLineTo(19f); curveTo(3f, 20.1f, 3.9f, 21f, 5f, 21f); horizontalLineTo(8f) }
        strokePath { moveTo(16f, 21f); horizontalLineTo(19f); curveTo(20.1f, 21f, 21f, 20.1f, 21f, 19f); verticalLineTo(16f) }
    } }

    /** Close / dismiss cross. */
    val Close: ImageVector by lazy { lucideIcon("Close") {
        // Two 12-unit diagonals cross at (12, 12).
        strokePath { moveTo(18f, 6f); lineTo(6f, 18f) }
        strokePath { moveTo(6f, 6f); lineTo(18f, 18f) }
    } }

    /** Help circle with a question mark. */
    val HelpCircle: ImageVector by lazy { lucideIcon("HelpCircle") {
        // The circle is two large half arcs, top to bottom and back. A single arc whose start and
        // end points coincide would draw nothing, so a full circle needs two.
        strokePath { moveTo(12f, 2f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 22f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 2f); close() }
        strokePath {
            // The hook is a 3-unit arc from (9.09, 9) to (14.92, 10). A curve then brings the
            // stroke back to the stem end at (12, 13.5).
            moveTo(9.09f, 9f); arcTo(3f, 3f, 0f, isMoreThanHalf = false, isPositiveArc = true, 14.92f, 10f)
            curveTo(14.92f, 12f, 12f, 12.8f, 12f, 13.5f)
        }
        // A 0.01-unit line with round caps at width 2.2 renders as a dot about 2.2 units across.
        strokePath(strokeWidth = 2.2f) { moveTo(12f, 17f); horizontalLineTo(12.01f) }
    } }

    /** Chevron pointing right. */
    val ChevronRight: ImageVector by lazy { lucideIcon("ChevronRight") {
        // The chevron is 6 wide and 12 tall, with its tip at (15, 12).
        strokePath { moveTo(9f, 18f); lineTo(15f, 12f); lineTo(9f, 6f) }
    } }

    /** Chevron pointing down. */
    val ChevronDown: ImageVector by lazy { lucideIcon("ChevronDown") {
        // The tip sits at (12, 15), below the arms at y 9.
        strokePath { moveTo(6f, 9f); lineTo(12f, 15f); lineTo(18f, 9f) }
    } }

    /** Filled five-pointed star. */
    val Star: ImageVector by lazy { lucideIcon("Star") {
        fillPath {
            // Ten vertices alternate between outer points and inner notches, starting at the top
            // point (12, 2.5). The two halves mirror about x 12: 14.90 pairs with 9.10, 21.35 with
            // 2.65, 16.68 with 7.32, and 17.78 with 6.22.
            moveTo(12f, 2.5f); lineTo(14.90f, 8.35f); lineTo(21.35f, 9.28f); lineTo(16.68f, 13.83f)
            lineTo(17.78f, 20.25f); lineTo(12f, 17.22f); lineTo(6.22f, 20.25f); lineTo(7.32f, 13.83f)
            lineTo(2.65f, 9.28f); lineTo(9.10f, 8.35f); close()
        }
    } }

    /** Stroke (outline) bookmark ribbon with a notched tip (Lucide Bookmark). */
    val Bookmark: ImageVector by lazy { lucideIcon("Bookmark") {
        strokePath {
            // The path starts at the bottom-right (19, 21), rises to the notch at (12, 16), drops
            // to (5, 21), and climbs the left side to two 2-unit top corners. close() draws the
            // right side back down from (19, 5).
            moveTo(19f, 21f); lineTo(12f, 16f); lineTo(5f, 21f); verticalLineTo(5f)
            curveTo(5f, 3.9f, 5.9f, 3f, 7f, 3f); horizontalLineTo(17f); curveTo(18.1f, 3f, 19f, 3.9f, 19f, 5f); close()
        }
    } }

    /** Filled bookmark ribbon with a notched tip. */
    val BookmarkFilled: ImageVector by lazy { lucideIcon("BookmarkFilled") {
        fillPath {
            // This uses the same outline as Bookmark but filled, so the two can be swapped without
            // the shape shifting.
            moveTo(19f, 21f); lineTo(12f, 16f); lineTo(5f, 21f); verticalLineTo(5f)
            curveTo(5f, 3.9f, 5.9f, 3f, 7f, 3f); horizontalLineTo(17f); curveTo(18.1f, 3f, 19f, 3.9f, 19f, 5f); close()
        }
    } }

    /** Download tray with a down arrow (Lucide Download). */
    val Download: ImageVector by lazy { lucideIcon("Download") {
        // The tray is open at the top, with sides from y 15 down to 19 and rounded 2-unit bottom
        // corners.
        strokePath { moveTo(21f, 15f); verticalLineTo(19f); curveTo(21f, 20.1f, 20.1f, 21f, 19f, 21f); horizontalLineTo(5f); curveTo(3.9f, 21f, 3f, 20.1f, 3f, 19f); verticalLineTo(15f) }
        // The arrowhead's tip (12, 15) is also the lower end of the shaft, so head and shaft meet
        // in one point.
        strokePath { moveTo(7f, 10f); lineTo(12f, 15f); lineTo(17f, 10f) }
        strokePath { moveTo(12f, 15f); verticalLineTo(3f) }
    } }

    /** Share / forward glyph (Lucide Share). */
    val Share: ImageVector by lazy { lucideIcon("Share") {
        // The tray opens upward from y 12, with 2-unit rounded bottom corners.
        strokePath { moveTo(4f, 12f); verticalLineTo(19f); curveTo(4f, 20.1f, 4.9f, 21f, 6f, 21f); horizontalLineTo(18f); curveTo(19.1f, 21f, 20f, 20.1f, 20f, 19f); verticalLineTo(12f) }
        // The head points up, with its tip at (12, 2), where the shaft starts and runs down to y
        // 15.
        strokePath { moveTo(16f, 6f); lineTo(12f, 2f); lineTo(8f, 6f) }
        strokePath { moveTo(12f, 2f); verticalLineTo(15f) }
    } }

    /** Playback-speed glyph: a meter arc with a needle. */
    val Speed: ImageVector by lazy { lucideIcon("Speed") {
        // The needle runs at 45° from (12, 14) to (16, 10).
        strokePath { moveTo(12f, 14f); lineTo(16f, 10f) }
        // The arc has radius 10 and joins two points 17.32 units apart, which is twice 10 times
        // sin 60°. That puts its centre at (12, 14), the needle's pivot. The large arc covers 240°
        // over the top and leaves a 120° gap at the bottom.
        strokePath { moveTo(3.34f, 19f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = true, 20.66f, 19f) }
    } }

    // ---------------------------------------------------------------------
    // Aspect modes — all three share the same rounded outer frame.
    // ---------------------------------------------------------------------

    /** Fit — inner rectangle contained inside the frame. */
    val AspectFit: ImageVector by lazy { lucideIcon("AspectFit") {
        strokePath {
            // The frame is 22 by 14 (x 1 to 23, y 5 to 19), with 2-unit corners, leaving only a
            // 1-unit margin at the sides of the viewport.
            moveTo(3f, 5f); horizontalLineTo(21f); curveTo(22.1f, 5f, 23f, 5.9f, 23f, 7f)
            verticalLineTo(17f); curveTo(23f, 18.1f, 22.1f, 19f, 21f, 19f); horizontalLineTo(3f)
            curveTo(1.9f, 19f, 1f, 18.1f, 1f, 17f); verticalLineTo(7f)
            curveTo(1f, 5.9f, 1.9f, 5f, 3f, 5f); close()
        }
        // The inner rectangle is 10 by 7, with sharp corners, and uses a thinner 1.4 stroke so it
        // stays distinct from the frame.
        strokePath(strokeWidth = 1.4f) {
            moveTo(7f, 8.5f); horizontalLineTo(17f); verticalLineTo(15.5f); horizontalLineTo(7f); close()
        }
    } }

    /** Stretch — double-headed horizontal arrow inside the frame. */
    val AspectStretch: ImageVector by lazy { lucideIcon("AspectStretch") {
        strokePath {
            // The frame is identical to AspectFit's.
            moveTo(3f, 5f); horizontalLineTo(21f); curveTo(22.1f, 5f, 23f, 5.9f, 23f, 7f)
            verticalLineTo(17f); curveTo(23f, 18.1f, 22.1f, 19f, 21f, 19f); horizontalLineTo(3f)
            curveTo(1.9f, 19f, 1f, 18.1f, 1f, 17f); verticalLineTo(7f)
            curveTo(1f, 5.9f, 1.9f, 5f, 3f, 5f); close()
        }
        strokePath(strokeWidth = 1.6f) {
            // Three subpaths in one stroke: a shaft from x 6.5 to 17.5 on y 12, and a chevron at
            // each end whose tip sits on the shaft end.
            moveTo(6.5f, 12f); horizontalLineTo(17.5f)
            moveTo(9f, 9.5f); lineTo(6.5f, 12f); lineTo(9f, 14.5f)
            moveTo(15f, 9.5f); lineTo(17.5f, 12f); lineTo(15f, 14.5f)
        }
    } }

    /** Crop — filled inset plate inside the frame. */
    val AspectCrop: ImageVector by lazy { lucideIcon("AspectCrop") {
        strokePath {
            // The frame is identical to AspectFit's.
            moveTo(3f, 5f); horizontalLineTo(21f); curveTo(22.1f, 5f, 23f, 5.9f, 23f, 7f)
            verticalLineTo(17f); curveTo(23f, 18.1f, 22.1f, 19f, 21f, 19f); horizontalLineTo(3f)
            curveTo(1.9f, 19f, 1f, 18.1f, 1f, 17f); verticalLineTo(7f)
            curveTo(1f, 5.9f, 1.9f, 5f, 3f, 5f); close()
        }
        fillPath {
            // The plate is filled, not outlined. It measures 12 by 8 (x 6 to 18, y 8 to 16), with
            // 1-unit corners, and covers more of the frame than AspectFit's outline rectangle.
            moveTo(7f, 8f); horizontalLineTo(17f); curveTo(17.6f, 8f, 18f, 8.4f, 18f, 9f)
            verticalLineTo(15f); curveTo(18f, 15.6f, 17.6f, 16f, 17f, 16f); horizontalLineTo(7f)
            curveTo(6.4f, 16f, 6f, 15.6f, 6f, 15f); verticalLineTo(9f); curveTo(6f, 8.4f, 6.4f, 8f, 7f, 8f); close()
        }
    } }

    // ---------------------------------------------------------------------
    // Jazyky
    // ---------------------------------------------------------------------

    /** Bublina se třemi řádky textu. */
    val Languages: ImageVector by lazy { lucideIcon("Languages") {
        strokePath {
            moveTo(4f, 5f); horizontalLineTo(20f); curveTo(21.1f, 5f, 22f, 5.9f, 22f, 7f)
            verticalLineTo(15f); curveTo(22f, 16.1f, 21.1f, 17f, 20f, 17f); horizontalLineTo(8.5f); lineTo(4f, 20f); verticalLineTo(7f)
            curveTo(4f, 5.9f, 4.9f, 5f, 6f, 5f); close()
        }
        // Three text lines at y 9, 12 and 15. The last one stops at x 12.5 instead of 16, and the
        // thinner 1.4 stroke keeps them lighter than the bubble.
        strokePath(strokeWidth = 1.4f) {
            moveTo(8f, 9f); horizontalLineTo(16f)
            moveTo(8f, 12f); horizontalLineTo(16f)
            moveTo(8f, 15f); horizontalLineTo(12.5f)
        }
    } }

    // ---------------------------------------------------------------------
    // Obecné glyfy — globus, slunce, fajfky, video, chat.
    // ---------------------------------------------------------------------

    /** Globe with meridians. */
    val Globe: ImageVector by lazy { lucideIcon("Globe") {
        strokePath {
            // The radius-10 circle is built from two half arcs, because one arc cannot end where
            // it starts.
            moveTo(12f, 2f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 22f)
            arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 2f); close()
        }
        strokePath {
            // The equator spans the full circle width, from x 2 to x 22.
            moveTo(2f, 12f); horizontalLineTo(22f)
        }
        strokePath {
            // One closed lens bulging out to x 16 and x 8 forms both meridian sides. Its four
            // cubic curves meet at the poles (12, 2) and (12, 22).
            moveTo(12f, 2f); curveTo(14.5f, 4.7f, 16f, 8.2f, 16f, 12f)
            curveTo(16f, 15.8f, 14.5f, 19.3f, 12f, 22f)
            curveTo(9.5f, 19.3f, 8f, 15.8f, 8f, 12f)
            curveTo(8f, 8.2f, 9.5f, 4.7f, 12f, 2f); close()
        }
    } }

    /** Sun — středový disk + 8 paprsků. */
    val Sun: ImageVector by lazy { lucideIcon("Sun") {
        strokePath {
            // The disc has radius 4 and is centred at (12, 12), drawn as two half arcs.
            moveTo(12f, 8f); arcTo(4f, 4f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 16f)
            arcTo(4f, 4f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 8f); close()
        }
        strokePath {
            // All eight rays run from radius 8 to radius 10. For example, the diagonal ray from
            // (6.34, 6.34) to (4.93, 4.93) is offset 5.66 and then 7.07 on each axis, which is 8
            // and 10 along the diagonal.
            moveTo(12f, 2f); verticalLineTo(4f)
            moveTo(12f, 20f); verticalLineTo(22f)
            moveTo(4.93f, 4.93f); lineTo(6.34f, 6.34f)
            moveTo(17.66f, 17.66f); lineTo(19.07f, 19.07f)
            moveTo(2f, 12f); horizontalLineTo(4f)
            moveTo(20f, 12f); horizontalLineTo(22f)
            moveTo(6.34f, 17.66f); lineTo(4.93f, 19.07f)
            moveTo(19.07f, 4.93f); lineTo(17.66f, 6.34f)
        }
    } }

    /** Check — fajfka. */
    val Check: ImageVector by lazy { lucideIcon("Check") {
        // The corner sits at (9, 17). The short arm rises 5 units to the left and the long arm
        // rises 11 units to the right.
        strokePath { moveTo(20f, 6f); lineTo(9f, 17f); lineTo(4f, 12f) }
    } }

    /** CheckCircle — kruh + fajfka. */
    val CheckCircle: ImageVector by lazy { lucideIcon("CheckCircle") {
        strokePath {
            // The circle uses the same two-half-arc construction as Globe.
            moveTo(12f, 2f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 22f)
            arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 2f); close()
        }
        // The tick is a smaller version of Check, with its corner at (11, 14) and arms of 2 and 4
        // units.
        strokePath { moveTo(9f, 12f); lineTo(11f, 14f); lineTo(15f, 10f) }
    } }

    /** Clock — ciferník s ručičkami. */
    val Clock: ImageVector by lazy { lucideIcon("Clock") {
        strokePath {
            // The circle uses the same two-half-arc construction as Globe.
            moveTo(12f, 2f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 22f)
            arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 2f); close()
        }
        // Both hands are one polyline through the centre: 6 units straight up to (12, 6), then 4
        // right and 2 down to (16, 14).
        strokePath { moveTo(12f, 6f); verticalLineTo(12f); lineTo(16f, 14f) }
    } }

    /** Sliders — dvě vodorovné lišty se svislými jezdci. */
    val Sliders: ImageVector by lazy { lucideIcon("Sliders") {
        strokePath {
            // The tracks at y 7 and y 17 are 16 units long. Each knob is a 6-unit tick centred on
            // its track: x 9 crosses y 7 (4 to 10), and x 15 crosses y 17 (14 to 20).
            moveTo(4f, 7f); horizontalLineTo(20f)
            moveTo(4f, 17f); horizontalLineTo(20f)
            moveTo(9f, 4f); verticalLineTo(10f)
            moveTo(15f, 14f); verticalLineTo(20f)
        }
    } }

    /** TV — obrazovka + anténa. */
    val Tv: ImageVector by lazy { lucideIcon("Tv") {
        strokePath {
            // The screen is 20 by 13 (x 2 to 22, y 7 to 20), with 2-unit corners.
            moveTo(4f, 7f); horizontalLineTo(20f); curveTo(21.1f, 7f, 22f, 7.9f, 22f, 9f)
            verticalLineTo(18f); curveTo(22f, 19.1f, 21.1f, 20f, 20f, 20f); horizontalLineTo(4f); curveTo(2.9f, 20f, 2f, 19.1f, 2f, 18f)
            verticalLineTo(9f); curveTo(2f, 7.9f, 2.9f, 7f, 4f, 7f); close()
        }
        strokePath {
            // The antenna is a V whose low point (12, 7) touches the middle of the screen's top
            // edge.
            moveTo(17f, 2f); lineTo(12f, 7f); lineTo(7f, 2f)
        }
    } }

    /** Film — filmový pás. */
    val Film: ImageVector by lazy { lucideIcon("Film") {
        strokePath {
            // The outer frame is 20 by 16, with 2-unit corners.
            moveTo(4f, 4f); horizontalLineTo(20f); curveTo(21.1f, 4f, 22f, 4.9f, 22f, 6f)
            verticalLineTo(18f); curveTo(22f, 19.1f, 21.1f, 20f, 20f, 20f); horizontalLineTo(4f); curveTo(2.9f, 20f, 2f, 19.1f, 2f, 18f)
            verticalLineTo(6f); curveTo(2f, 4.9f, 2.9f, 4f, 4f, 4f); close()
        }
        strokePath {
            // Dividers at x 7 and x 17 run the full height. The y 12 line spans the full width and
            // crosses both dividers.
            moveTo(7f, 4f); verticalLineTo(20f)
            moveTo(17f, 4f); verticalLineTo(20f)
            moveTo(2f, 12f); horizontalLineTo(22f)
        }
    } }

    /** AlertCircle — kruh s vykřičníkem. */
    val AlertCircle: ImageVector by lazy { lucideIcon("AlertCircle") {
        strokePath {
            // The circle uses the same two-half-arc construction as Globe.
            moveTo(12f, 2f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 22f)
            arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 2f); close()
        }
        // The bar runs from y 8 to 12, and the dot at y 16 uses the same near-zero round-capped
        // line trick as HelpCircle.
        strokePath { moveTo(12f, 8f); verticalLineTo(12f) }
        strokePath(strokeWidth = 2.2f) { moveTo(12f, 16f); horizontalLineTo(12.01f) }
    } }

    /** Refresh — kruhová šipka. */
    val Refresh: ImageVector by lazy { lucideIcon("Refresh") {
        strokePath {
            // The arc has radius 9 around (12, 12); its end point (18.36, 5.64) lies 6.36 units,
            // which is 9 divided by √2, from the centre on each axis. The large positive arc
            // sweeps about 315° clockwise, starting at the right and going down. The line to (21,
            // 8) leaves the gap at the upper right.
            moveTo(21f, 12f); arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = true, 18.36f, 5.64f); lineTo(21f, 8f)
        }
        strokePath {
            // This arrowhead L has its corner at (21, 8), which is where the arc path ends.
            moveTo(21f, 3f); verticalLineTo(8f); horizontalLineTo(16f)
        }
    } }

    /** Link — dva propojené články. */
    val Link: ImageVector by lazy { lucideIcon("Link") {
        strokePath {
            // Each link is an arc, a straight segment and a second arc that stops short. The
            // second path is this one turned 180° about (12, 12) point for point, to within 0.01
            // (for example, 17.54, 13.54 pairs with 6.46, 10.46).
            moveTo(10f, 13f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = false, 17.54f, 13.54f)
            lineTo(20.54f, 10.54f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = false, 13.47f, 3.47f)
            lineTo(11.75f, 5.18f)
        }
        strokePath {
            moveTo(14f, 11f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = false, 6.46f, 10.46f)
            lineTo(3.46f, 13.46f); arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = false, 10.53f, 20.53f)
            lineTo(12.24f, 18.82f)
        }
    } }

    /** Flag — stožár s praporem. */
    val Flag: ImageVector by lazy { lucideIcon("Flag") {
        strokePath {
            // The closed banner hangs from the pole top (4, 3) to x 20, with wavy top and bottom
            // edges that each dip 2 units mid-way.
            moveTo(4f, 15f); curveTo(4f, 15f, 5f, 14f, 8f, 14f); curveTo(11f, 14f, 13f, 16f, 16f, 16f)
            curveTo(19f, 16f, 20f, 15f, 20f, 15f); verticalLineTo(3f); curveTo(20f, 3f, 19f, 4f, 16f, 4f)
            curveTo(13f, 4f, 11f, 2f, 8f, 2f); curveTo(5f, 2f, 4f, 3f, 4f, 3f); close()
        }
        // The pole is a separate path from the banner's lower corner (4, 15) down to y 22.
        strokePath { moveTo(4f, 22f); verticalLineTo(15f) }
    } }

    /** Send — papírový letoun. */
    val Send: ImageVector by lazy { lucideIcon("Send") {
        // The crease runs from the nose (22, 2) to the fold (11, 13). The outline path starts at
        // the same nose, so the two strokes meet there.
        strokePath { moveTo(22f, 2f); lineTo(11f, 13f) }
        strokePath {
            // The outline goes through the nose, the lower tip (15, 22), the fold (11, 13) and the
            // left tip (2, 9).
            moveTo(22f, 2f); lineTo(15f, 22f); lineTo(11f, 13f); lineTo(2f, 9f); close()
        }
    } }

    /** MessageCircle — speech bubble. Stroke outline. */
    val MessageCircle: ImageVector by lazy { lucideIcon("MessageCircle") {
        strokePath {
            // The bubble is a ring of arcs that opens at the lower left, where two straight
            // segments through (3, 21) form the tail.
            moveTo(21f, 11.5f)
            arcTo(8.38f, 8.38f, 0f, isMoreThanHalf = false, isPositiveArc = true, 20.1f, 15.3f)
            arcTo(8.5f, 8.5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 12.5f, 20f)
            arcTo(8.38f, 8.38f, 0f, isMoreThanHalf = false, isPositiveArc = true, 8.7f, 19.1f)
            lineTo(3f, 21f); lineTo(4.9f, 15.3f)
            arcTo(8.38f, 8.38f, 0f, isMoreThanHalf = false, isPositiveArc = true, 4f, 11.5f)
            arcTo(8.5f, 8.5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 8.7f, 3.9f)
            arcTo(8.38f, 8.38f, 0f, isMoreThanHalf = false, isPositiveArc = true, 12.5f, 3f)
            horizontalLineTo(13f)
            arcTo(8.48f, 8.48f, 0f, isMoreThanHalf = false, isPositiveArc = true, 21f, 11f)
            close()
        }
    } }

    /** Crown. Stroke outline. */
    val Crown: ImageVector by lazy { lucideIcon("Crown") {
        strokePath {
            // The base runs along y 17 from x 2 to 22. The peaks at (4, 7), (12, 5) and (20, 7)
            // are separated by valleys at y 11.
            moveTo(2f, 17f); lineTo(4f, 7f); lineTo(9f, 11f); lineTo(12f, 5f)
            lineTo(15f, 11f); lineTo(20f, 7f); lineTo(22f, 17f); close()
        }
        // The base bar is a separate stroke 3 units below the crown.
        strokePath { moveTo(4f, 20f); horizontalLineTo(20f) }
    } }

    /** ChevronUp. Stroke outline. */
    val ChevronUp: ImageVector by lazy { lucideIcon("ChevronUp") {
        // The tip sits at (12, 9), above the arms at y 15.
        strokePath { moveTo(18f, 15f); lineTo(12f, 9f); lineTo(6f, 15f) }
    } }

    /** Info — circle with an "i". Stroke outline. */
    val Info: ImageVector by lazy { lucideIcon("Info") {
        strokePath {
            // The circle uses the same two-half-arc construction as Globe.
            moveTo(12f, 2f); arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 22f)
            arcTo(10f, 10f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 2f); close()
        }
        // The stem runs up from y 16 to 12, and the dot sits above it at y 8, the reverse of
        // AlertCircle's layout.
        strokePath { moveTo(12f, 16f); verticalLineTo(12f) }
        strokePath(strokeWidth = 2.2f) { moveTo(12f, 8f); horizontalLineTo(12.01f) }
    } }

    /** ArrowRight. Stroke outline. */
    val ArrowRight: ImageVector by lazy { lucideIcon("ArrowRight") {
        // This mirrors ArrowLeft about x 12: the shaft runs from x 5 to 19, and the head's tip is
        // at (19, 12).
        strokePath { moveTo(5f, 12f); horizontalLineTo(19f) }
        strokePath { moveTo(12f, 5f); lineTo(19f, 12f); lineTo(12f, 19f) }
    } }

    /** MapPin — pin with an inner circle. Stroke outline. */
    val MapPin: ImageVector by lazy { lucideIcon("MapPin") {
        strokePath {
            // The pin starts at the right (21, 10), curves down to the tip (12, 23) and back up to
            // (3, 10). The arc then joins two points exactly 18 units apart, a diameter of 9, so
            // it is a true half circle over the top centred at (12, 10).
            moveTo(21f, 10f); curveTo(21f, 17f, 12f, 23f, 12f, 23f)
            curveTo(12f, 23f, 3f, 17f, 3f, 10f)
            arcTo(9f, 9f, 0f, isMoreThanHalf = true, isPositiveArc = true, 21f, 10f)
            close()
        }
        strokePath {
            // The inner circle has radius 3 and shares the pin's centre (12, 10). It is drawn as
            // two half arcs.
            moveTo(12f, 7f); arcTo(3f, 3f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 13f)
            arcTo(3f, 3f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 7f); close()
        }
    } }

    /** Live indicator: a centred filled circle of radius 6. */
    val LiveDot: ImageVector by lazy { lucideIcon("LiveDot") {
        fillPath {
            // Two half arcs make the full circle, and fillPath makes it solid. At 12 units across,
            // it covers half the icon's width.
            moveTo(12f, 6f)
            arcTo(6f, 6f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 18f)
            arcTo(6f, 6f, 0f, isMoreThanHalf = true, isPositiveArc = false, 12f, 6f)
            close()
        }
    } }

}
