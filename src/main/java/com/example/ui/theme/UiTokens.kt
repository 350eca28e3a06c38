package com.example.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Holds the layout sizes for one screen configuration. As a data class it compares by value, so
 * token sets with equal fields are equal, and copy() can change single sizes.
 */
data class UiTokens(
    // screen
    val screenWidth: Dp,
    val screenHeight: Dp,
    val isTablet: Boolean,

    // paddings
    val padH: Dp,           // horizontal page padding
    val cardGap: Dp,        // gap between cards
    val sectionGap: Dp,     // gap between sections

    // poster card
    val posterCardWidth: Dp,
    val posterCardHeight: Dp,
    val posterTotalHeight: Dp,
    val posterCornerRadius: Dp,
    val posterTitleSize: TextUnit,
    val badgeFontSize: TextUnit,
    val sectionTitleSize: TextUnit,

    // filter chips
    val chipHeight: Dp,
    val chipFontSize: TextUnit,
    val chipGap: Dp,

    // search bar
    val searchBarHeight: Dp,

    // tab header
    val tabFontSize: TextUnit,

    // hero banner
    val heroHeight: Dp,

    // strip cards
    val stripCardWidth: Dp,
    val stripCardHeight: Dp,

    // banner
    val bannerHeight: Dp,

    // bottom nav
    val bottomNavHeight: Dp,
    val bottomNavIconSize: Dp,
    val bottomNavLabelSize: TextUnit,
)
