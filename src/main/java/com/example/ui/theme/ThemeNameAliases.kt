package com.example.ui.theme

/**
 * The theme's colours and fonts as callers spell them. Kept apart from Color.kt and Type.kt, whose
 * capitalised getters would otherwise clash with these on the JVM.
 */
val brandPrimary = BrandPrimary
val brandPrimarySoft = BrandPrimarySoft
val brandBlue = BrandBlue
val brandCyanBright = BrandCyanBright
val brandGold = BrandGold
val darkBackground = DarkBackground
val darkSurface0 = DarkSurface0
val darkSurface1 = DarkSurface1
val darkSurface2 = DarkSurface2
val darkTextPrimary = DarkTextPrimary
val darkTextSecondary = DarkTextSecondary
val darkBorderSubtle = DarkBorderSubtle
val darkBorderDefault = DarkBorderDefault
val darkError = DarkError
val pureBlack = PureBlack
val charcoal = Charcoal
val cardGray = CardGray
val elevatedSurface = ElevatedSurface
val deepTeal = DeepTeal
val brandWhite = BrandWhite
val mutedGray = MutedGray
val mintGreen = MintGreen
val brandCyan = BrandCyan
val premiumGold = PremiumGold
val rustBoxBackground = RustBoxBackground
val appFontFamily = AppFontFamily
val outfitFontFamily = OutfitFontFamily
val spaceGrotesk = SpaceGrotesk
val manrope = Manrope
