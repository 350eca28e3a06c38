/*
 * Defines the app's colour tokens as top-level Compose Color values and Brush gradients. A small
 * set of literal brand and dark colours comes first. Most later names are aliases that point back
 * to them, sometimes through several hops, so editing one base value recolours every alias built
 * on it. Colours are 0xAARRGGBB Longs, where the first byte is opacity.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * BrandPrimary feeds the icon, action, checkbox, success and progress-fill tokens below. Through
 * DarkSuccess it also feeds the two success-to-blue gradients and the mint, cyan and green
 * aliases.
 */
val BrandPrimary = Color(0xFF00DFFC)
val BrandPrimaryHover = Color(0xFF35E8FF)
val BrandPrimaryPressed = Color(0xFF00BBD8)
val BrandPrimarySoft = Color(0xFF073744)
val BrandPrimarySubtle = Color(0xFF09232D)
val BrandBlue = Color(0xFF168BFF)
val BrandCyanBright = Color(0xFF20E7FF)
val BrandGold = Color(0xFFFF9F1C)
val BrandGoldSoft = Color(0xFF3A2812)
val BrandGoldBright = Color(0xFFFFC15A)

val DarkBackground = Color(0xFF02080D)
val DarkBackgroundAlt = Color(0xFF050D14)
val DarkBackgroundDeep = Color(0xFF000408)
val DarkBackgroundTop = Color(0xFF061522)
/**
 * This has the same hex as DarkBackground but is its own literal, so changing one leaves the other
 * as it is.
 */
val DarkBackgroundImageScrim = Color(0xFF02080D)
val DarkSurface0 = Color(0xFF06111A)
val DarkSurface1 = Color(0xFF091722)
val DarkSurface2 = Color(0xFF0D202C)
val DarkSurface3 = Color(0xFF122B38)
val DarkSurface4 = Color(0xFF183644)
val DarkSurfaceGlass = Color(0xFF101F2B)
val darkSurfaceSelected = Color(0xFF07313D)
val DarkSurfacePressed = Color(0xFF12313D)
val DarkSurfaceDisabled = Color(0xFF101820)
val DarkTextPrimary = Color(0xFFF4F8FA)
val DarkTextSecondary = Color(0xFFB4C2CB)
val DarkTextTertiary = Color(0xFF82939E)
val DarkTextDisabled = Color(0xFF52616B)
val darkTextOnPrimary = Color(0xFF001117)
val darkTextOnGold = Color(0xFF1B1104)
val DarkIconPrimary = Color(0xFFEAF2F6)
val DarkIconSecondary = Color(0xFF9BAEB9)
val DarkIconMuted = Color(0xFF657985)
val DarkIconSelected = BrandPrimary
val DarkBorderSubtle = Color(0xFF142630)
val DarkBorderDefault = Color(0xFF203744)
val DarkBorderStrong = Color(0xFF31505D)
val DarkBorderSelected = Color(0xFF00BFD9)
val DarkDivider = Color(0xFF172832)
val DarkFocusRing = Color(0xFF20DFF8)
val DarkActionPrimary = BrandPrimary
val DarkActionPrimaryHover = BrandPrimaryHover
val DarkActionPrimaryPressed = BrandPrimaryPressed
val DarkActionSecondary = Color(0xFF142630)
val DarkActionSecondaryHover = Color(0xFF1C3542)
val DarkActionDisabled = Color(0xFF26343C)

val DarkControlTrack = Color(0xFF344550)
val DarkControlTrackActive = Color(0xFF007F99)
val DarkControlThumb = Color(0xFFF4F8FA)
val DarkCheckboxSelected = BrandPrimary
val DarkSelectionOverlay = Color(0xFF263E4A)

val DarkSuccess = BrandPrimary
val DarkSuccessSoft = BrandPrimarySoft
val darkWarning = Color(0xFFFFB547)
val DarkWarningSoft = Color(0xFF382A16)
val DarkError = Color(0xFFFF5968)
val DarkErrorSoft = Color(0xFF3B1820)
val DarkInfo = Color(0xFF39BDF2)
val DarkInfoSoft = Color(0xFF102E40)
val darkLive = Color(0xFFFF3B4F)
val DarkOffline = Color(0xFF77858E)
val DarkPremium = BrandGold
val DarkPremiumBright = BrandGoldBright
val DarkPremiumSoft = BrandGoldSoft
val DarkRating = Color(0xFFFFB52E)
val DarkQuality4K = Color(0xFF39D7C5)
val DarkQualityHD = Color(0xFF38BDF8)
val DarkQualitySD = Color(0xFF9AAAB4)
val DarkProgressTrack = Color(0xFF34434D)
val DarkProgressFill = BrandPrimary
val darkBuffered = Color(0xFF58717D)
/**
 * These are pure black and differ only in alpha: 0x66 is 102 of 255, about 40% opacity, 0x99 is
 * 60% and 0xCC is 80%.
 */
val DarkScrimLight = Color(0x66000000)
val DarkScrimMedium = Color(0x99000000)
val DarkScrimHeavy = Color(0xCC000000)


val glassBorder = DarkBorderSubtle
/**
 * This is BrandPrimary's RGB at alpha 0x1A, about 10%. The three glass tones below reuse the RGB
 * of DarkSurface1, 2 and 3 at 80%, 85% and 90% opacity.
 */
val GlassHighlight = Color(0x1A00DFFC)
val glassSurfaceDark = Color(0xCC091722)
val glassCardDark = Color(0xD90D202C)
val glassElevatedDark = Color(0xE6122B38)
/**
 * The downloads screens' glass, background and alert colours.
 */
val glassSurface = glassSurfaceDark
val spaceBlack = DarkBackgroundDeep
val red600 = Color(0xFFDC2626)


/**
 * Each brush is built once when the file's properties initialise, and every caller shares it. Both
 * run from DarkSuccess to BrandBlue, one left to right and one top to bottom.
 */
val RustBoxGradient = Brush.horizontalGradient(listOf(DarkSuccess, BrandBlue))
val RustBoxGradientVertical = Brush.verticalGradient(listOf(DarkSuccess, BrandBlue))
val RustBoxLinearAccent = Brush.linearGradient(listOf(BrandCyanBright, BrandBlue))

/**
 * PureBlack, Charcoal and RustBoxBackground all resolve to DarkBackground, while BrandCyan,
 * MintGreen, RustBoxCyan and RustBoxGreen all resolve to BrandPrimary.
 */
val PureBlack = DarkBackground
val RustBoxPitchBlack = DarkBackgroundDeep
val Charcoal = PureBlack
val CardGray = DarkSurface1

val ElevatedSurface = DarkSurface2
val DeepTeal = DarkSuccessSoft
val BrandWhite = DarkTextPrimary
val MutedGray = DarkTextSecondary
val MintGreen = DarkSuccess
val BrandCyan = MintGreen
val PremiumGold = BrandGold
val GradientGreenEnd = BrandBlue
val RustBoxGold = Color(0xFFF2C25B)
val RustBoxGoldLight = Color(0xFFFFEBB0)

/**
 * RustBoxGoldDeep and RustBoxGoldDark are separate literals with equal values.
 */
val RustBoxGoldDeep = Color(0xFFB8862F)
val RustBoxGoldDark = Color(0xFFB8862F)
/**
 * The brush runs from RustBoxGoldLight at the left edge to RustBoxGold at the right.
 */
val RustBoxGoldBrush = Brush.horizontalGradient(listOf(RustBoxGoldLight, RustBoxGold))
val RustBoxCyan = BrandCyan
val RustBoxCyanDark = BrandPrimaryPressed
val RustBoxRed = DarkError
val RustBoxGreen = RustBoxCyan
val RustBoxBackground = Charcoal
val RustBoxSurface = DarkSurface0
val rustBoxSurfaceVariant = CardGray
val RustBoxSurfaceElevated = ElevatedSurface
val RustBoxBorder = DarkBorderDefault
val RustBoxTextPrimary = BrandWhite
val RustBoxTextSecondary = MutedGray
val rustBoxTextMuted = DarkTextTertiary

/**
 * These chips use the RGB of DarkQuality4K, BrandGold and DarkQualityHD at alpha 0x26 (about 15%)
 * or 0x33 (20%). As literals, they don't follow changes to those tokens.
 */
val Badge4KBackground = Color(0x2639D7C5)
val BadgeVIPBackground = Color(0x33FF9F1C)
val BadgeHDBackground = Color(0x2638BDF8)
val HindiTagOrange = Color(0xFFFF9800)
val HindiTagText = Color(0xFF000000)
