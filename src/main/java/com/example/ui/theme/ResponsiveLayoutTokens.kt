/*
 * Bundles the layout sizes, grid column counts, text sizes and accessibility flags for one screen
 * configuration into a single immutable value that composables can read. The two helpers multiply
 * a base size by scaleFactor, and text uses a clamped copy of it.
 */
package com.example.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller must supply every field except the four with defaults, because none is computed here;
 * as a data class, instances compare by all fields.
 */
data class ResponsiveLayoutTokens(
    val widthClass: ResponsiveWidthClass,
    val heightClass: ResponsiveHeightClass,
    val deviceType: ResponsiveDeviceType,
    val screenWidthDp: Dp,
    val screenHeightDp: Dp,
    val isLandscape: Boolean,
    val fontScale: Float,
    val scaleFactor: Float,

    // Padding & spacing
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val contentMaxWidth: Dp,
    val itemSpacing: Dp,
    val sectionSpacing: Dp,

    // Grid columns
    val movieGridColumns: Int,
    val seriesGridColumns: Int,
    val landscapeCardGridColumns: Int,

    // Cards
    val horizontalCardWidth: Dp,
    val horizontalCardHeight: Dp,
    val cardTotalHeight: Dp,
    val posterAspectRatio: Float = 0.705f,
    val landscapeAspectRatio: Float = 1.777f,

    // Hero & banners
    val heroBackdropHeight: Dp,
    val bannerHeight: Dp,

    // Other tiles
    val categoryTileWidth: Dp,
    val categoryTileHeight: Dp,

    // Corner radii
    val cardCornerRadius: Dp,
    val chipCornerRadius: Dp,

    // Component heights
    val searchBarHeight: Dp,
    val bottomNavHeight: Dp,
    val chipHeight: Dp,

    // Typography helpers
    val cardTitleMaxLines: Int,
    val cardTitleHeight: Dp,
    val heroTitleSize: TextUnit,
    val sectionHeaderSize: TextUnit,
    val cardTitleSize: TextUnit,
    val cardSubtitleSize: TextUnit,
    val bodyTextSize: TextUnit,
    val chipTextSize: TextUnit,
    val badgeTextSize: TextUnit,
    val navLabelSize: TextUnit,

    // Component sizes
    val iconSmall: Dp,
    val iconMedium: Dp,
    val iconLarge: Dp,
    val bottomNavIconSize: Dp,
    val playButtonSize: Dp,
    val minTouchTarget: Dp = 48.dp,

    // Accessibility helpers
    val isAccessibilityFont: Boolean,
    val isExtraLargeFont: Boolean,
    val dialogMaxWidth: Dp,
    val bottomSheetMaxHeightFraction: Float
) {
    // Layout scaling is not clamped: baseDp 16 with scaleFactor 1.5 gives 24.dp.
    fun scaledDp(baseDp: Float): Dp = (baseDp * scaleFactor).dp
    fun scaledSp(baseSp: Float): TextUnit {
        // Text scaling is clamped to a narrower range than the layout scale.
        val clampedScale = scaleFactor.coerceIn(0.90f, 1.22f)
        // With scaleFactor 1.5, the clamp gives 1.22, so baseSp 14 becomes about 17.08.sp; with
        // 0.8 it rises to 0.90, giving 12.6.sp.
        return (baseSp * clampedScale).sp
    }
}
