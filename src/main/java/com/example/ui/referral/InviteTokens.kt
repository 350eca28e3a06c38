/*
 * Holds shared design values in one object: colors, gradient brushes, corner radii, shapes,
 * spacing steps and text sizes. Later values are built from earlier ones. The gold colors feed the
 * gold brushes, and each radius feeds its matching RoundedCornerShape, so changing a base value
 * also changes everything derived from it. Properties initialize from top to bottom, so a derived
 * value must stay below the values it reads.
 */
package com.example.ui.referral

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object InviteTokens {
    // ── Backgrounds ──
    val BgTop: Color = Color(0xFF1B1238)
    val BgMid: Color = Color(0xFF12122A)
    val BgBottom: Color = Color(0xFF0B0C1A)

    // ── Gold palette ──
    val GoldLight: Color = Color(0xFFFFEBB0)
    val GoldMid: Color = Color(0xFFF2C25B)
    val GoldDeep: Color = Color(0xFFB8862F)
    val GoldTextStart: Color = Color(0xFFF8E3B0)
    val GoldTextEnd: Color = Color(0xFFE2B058)

    // ── Surfaces (translucent whites) ──
    val SurfaceCard: Color = Color.White.copy(alpha = 0.05f)
    /**
     * The unselected tile surface matches SurfaceCard at 5% white, and the selected tile doubles
     * that to 10%.
     */
    val SurfaceTileUnselected: Color = Color.White.copy(alpha = 0.05f)
    val SurfaceTileSelected: Color = Color.White.copy(alpha = 0.10f)

    // ── Borders ──
    val BorderCard: Color = Color.White.copy(alpha = 0.10f)
    /**
     * Unlike the other borders, this is a SolidColor, which is itself a Brush. It can therefore
     * stand where SelectedTileBorder's gradient Brush is used. Its alpha is 12%.
     */
    val UnselectedTileBorder: SolidColor = SolidColor(Color.White.copy(alpha = 0.12f))

    // ── Special tones ──
    val CardA: Color = Color(0xFF6E4826)
    val CardB: Color = Color(0xFF3B2616)
    val CardC: Color = Color(0xFF26180F)
    val FreeCol: Color = Color(0xFF161922)
    val ProCol: Color = Color(0xFF2A2318)
    /**
     * Cyan is also the first color of CyanGradient below.
     */
    val Cyan: Color = Color(0xFF00DFFC)
    val LavenderCheck: Color = Color(0xFFC9CCEB)
    val CreamGoldCheck: Color = Color(0xFFF5E2B0)
    val DarkBrownText: Color = Color(0xFF4A2C0F)
    val GreyCross: Color = Color(0xFF64748B)

    // ── Gradients (Brush) ──
    val GoldBrush: Brush = Brush.horizontalGradient(
        colors = listOf(GoldLight, GoldMid)
    )
    /**
     * Each horizontalGradient spreads its two colors from left to right across the width being
     * drawn.
     */
    val GoldTextBrush: Brush = Brush.horizontalGradient(
        colors = listOf(GoldTextStart, GoldTextEnd)
    )
    val CyanGradient: Brush = Brush.horizontalGradient(
        colors = listOf(Cyan, Color(0xFF168BFF))
    )
    /**
     * Fades the same GoldMid from 35% to 5% alpha. By default a linearGradient runs diagonally
     * from the top-left corner toward the bottom-right.
     */
    val HeroBorderBrush: Brush = Brush.linearGradient(
        colors = listOf(
            GoldMid.copy(alpha = 0.35f),
            GoldMid.copy(alpha = 0.05f)
        )
    )
    /**
     * Selected tiles get this two-color gold border, while unselected tiles use the flat
     * UnselectedTileBorder.
     */
    val SelectedTileBorder: Brush = Brush.linearGradient(
        colors = listOf(GoldLight, GoldDeep)
    )

    // ── Radii ──
    val RadiusCard: Dp = 20.dp
    val RadiusTier: Dp = 14.dp
    val RadiusTile: Dp = 12.dp
    val RadiusActivity: Dp = 16.dp
    /**
     * RadiusPill gives fully round ends only on components up to 52 dp tall, which is twice the
     * radius.
     */
    val RadiusPill: Dp = 26.dp

    // ── Shapes (convenience) ──
    val ShapeCard: RoundedCornerShape = RoundedCornerShape(RadiusCard)
    val ShapeTier: RoundedCornerShape = RoundedCornerShape(RadiusTier)
    val ShapeTile: RoundedCornerShape = RoundedCornerShape(RadiusTile)
    val ShapeActivity: RoundedCornerShape = RoundedCornerShape(RadiusActivity)
    val ShapePill: RoundedCornerShape = RoundedCornerShape(RadiusPill)

    // ── Spacing ──
    val Space4: Dp = 4.dp
    /**
     * The spacing steps rise by 4 dp each, from Space4 up to Space24.
     */
    val Space8: Dp = 8.dp
    val Space12: Dp = 12.dp
    val Space16: Dp = 16.dp
    val Space20: Dp = 20.dp
    val Space24: Dp = 24.dp

    // ── Typography sizes (sp) ──
    val FontTitle: TextUnit = 22.sp
    /**
     * These sizes are in sp, so they scale with the user's font size setting, unlike the dp values
     * above.
     */
    val FontSection: TextUnit = 18.sp
    val FontBody: TextUnit = 14.sp
    val FontCaption: TextUnit = 12.sp
    val FontSmall: TextUnit = 11.sp
}
