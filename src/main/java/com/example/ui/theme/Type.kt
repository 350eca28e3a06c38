/*
 * Declares the font family names and the Material Typography scale that RustBoxTheme installs.
 * Every family constant here is the platform sans-serif, so the names do not change how text
 * renders. The scale runs from 24 sp for displayLarge down to 9.5 sp for labelSmall, and every
 * style uses Medium or Normal weight. Only the three body styles set a lineHeight, for example 13
 * sp text on an 18 sp line in bodyLarge. Only displayLarge and displayMedium tighten letter
 * spacing; displayLarge's -0.2 sp at 24 sp comes to about -0.008 em.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Font Families
val AppFontFamily = FontFamily.SansSerif
/**
 * Each of these aliases equals FontFamily.SansSerif, so a real font reaches the UI only if its
 * value here is changed.
 */
val ManropeFontFamily = FontFamily.SansSerif
val CinematicFontFamily = FontFamily.SansSerif
val DmSerifDisplayFontFamily = FontFamily.SansSerif
val SpaceGroteskFontFamily = FontFamily.SansSerif
val RobotoNumberFamily = FontFamily.SansSerif
val OutfitFontFamily = FontFamily.SansSerif
val MulishFontFamily = FontFamily.SansSerif
val PlusJakartaSans = FontFamily.SansSerif

/**
 * RustBoxTheme reads SpaceGrotesk for LocalTextStyle, so changing this value changes the default
 * family of unstyled Text across the app.
 */
val SpaceGrotesk = FontFamily.SansSerif
/**
 * These short names hold the same sans-serif family as the longer FontFamily-suffixed constants
 * above.
 */
val Manrope = FontFamily.SansSerif
val DmSerifDisplay = FontFamily.SansSerif
val Roboto = FontFamily.SansSerif

// Set of Material typography styles.
val Typography = Typography(
    displayLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 24.sp,
        letterSpacing = (-0.2).sp
    ),
    displayMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 20.sp,
        letterSpacing = (-0.1).sp // -0.005em
    ),
    displaySmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 18.sp
    ),
    headlineLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 16.sp
    ),
    headlineMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp
    ),
    headlineSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 13.5.sp
    ),
    titleLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp
    ),
    titleMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 12.5.sp
    ),
    titleSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 11.sp
    ),
    bodyLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 18.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 16.sp
    ),
    bodySmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 10.5.sp,
        lineHeight = 14.sp
    ),
    labelLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp
    ),
    labelMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 11.sp
    ),
    labelSmall = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 9.5.sp
    )
)
