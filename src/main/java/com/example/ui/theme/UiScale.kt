/*
 * Derives layout and typography tokens from the screen size in dp. current() reads the size from
 * the Compose configuration and hands it to computeTokens, which needs no composition. Most values
 * are a fixed fraction of width clamped to a range, and a width of 600dp or more selects
 * wide-layout variants. Height is only passed through.
 */
package com.example.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Screen-size-driven constants resolved from [LocalConfiguration].
 */
object UiScale {
    /** Compose call-site: [androidx.compose.ui.platform.LocalConfiguration] based. */
    @Composable
    fun current(): UiTokens {
        val cfg = LocalConfiguration.current
        return computeTokens(cfg.screenWidthDp.dp, cfg.screenHeightDp.dp)
    }

    /** Pure computation from the screen size. */
    fun computeTokens(w: Dp, h: Dp): UiTokens {
        val wide = w >= 600.dp

        val framePadding = w * 0.03f
        val panelGap = w * 0.02f
        val cardPadding = w * 0.04f

        // Column width with wide-layout awareness
        val columnWidth = if (wide) {
            // Only one framePadding is subtracted. Wide, 800dp: (776 − 80) / 5.5 ≈ 126.5dp;
            // narrow, 400dp: (388 − 24) / 3.5 = 104dp.
            val usableWidth = w - framePadding
            ((usableWidth - 5 * panelGap) / 5.5f)
        } else {
            val usableWidth = w - framePadding
            ((usableWidth - 3 * panelGap) / 3.5f) // 3.5 columns for narrow
        }

        val wideColumnWidth = columnWidth * 1.5f
        // Wide column plus a fixed 20dp, e.g. 20 + 156 = 176dp at 400dp.
        val minTerminalWidth = 20.dp + wideColumnWidth

        val numberGap = w * 0.015f
        // The raw dp number becomes the sp value before clamping, e.g. 400 × 0.026 = 10.4sp.
        val headerFontSize = (w.value * 0.026f).coerceIn(9f, 11f).sp
        val displayFontSize = (w.value * 0.022f).coerceIn(8f, 10f).sp
        val sectionTitleFontSize = (w.value * 0.038f).coerceIn(13f, 18f).sp
        val largeIconSize = (w * 0.063f).coerceIn(24.dp, 32.dp)
        val mediumIconSize = (w.value * 0.031f).coerceIn(10f, 13f).sp
        // Reuses panelGap unclamped, so it stays 2% of width.
        val smallIconSize = panelGap
        val buttonSize = (w * 0.092f).coerceIn(34.dp, 42.dp)
        val labelFontSize = (w.value * 0.037f).coerceIn(13f, 17f).sp

        // 9/16 of the width plus 114dp: 225 + 114 = 339dp at 400dp.
        val listHeight = (w * 0.5625f) + 114.dp

        // Wide is capped at 320dp (800dp gives 320, not 360); narrow has no cap.
        val sidebarMaxWidth = if (wide) minOf(w * 0.45f, 320.dp) else w * 0.60f
        val buttonHeight = if (wide) 48.dp else 44.dp
        val stepWidth = (w * 0.16f).coerceIn(54.dp, 72.dp)
        val stepHeight = (w * 0.135f).coerceIn(52.dp, 64.dp)
        val chipHeight = (w * 0.055f).coerceIn(20.dp, 26.dp)
        // Reuses framePadding's 3% of width, clamped to 9–12sp.
        val timeFontSize = (framePadding.value).coerceIn(9f, 12f).sp

        return UiTokens(
            screenWidth = w,
            screenHeight = h,
            isWideLayout = wide,
            framePadding = framePadding,
            panelGap = panelGap,
            cardPadding = cardPadding,
            columnWidth = columnWidth,
            wideColumnWidth = wideColumnWidth,
            minTerminalWidth = minTerminalWidth,
            numberGap = numberGap,
            headerFontSize = headerFontSize,
            displayFontSize = displayFontSize,
            sectionTitleFontSize = sectionTitleFontSize,
            largeIconSize = largeIconSize,
            mediumIconSize = mediumIconSize,
            smallIconSize = smallIconSize,
            buttonSize = buttonSize,
            labelFontSize = labelFontSize,
            listHeight = listHeight,
            sidebarMaxWidth = sidebarMaxWidth,
            buttonHeight = buttonHeight,
            stepWidth = stepWidth,
            stepHeight = stepHeight,
            chipHeight = chipHeight,
            timeFontSize = timeFontSize,
        )
    }
}
