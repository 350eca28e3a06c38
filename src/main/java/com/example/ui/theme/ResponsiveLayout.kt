/*
 * Derives screen-dependent layout sizes, column counts, text sizes and flags from the current
 * configuration and font scale, and shares them with composables through a composition local.
 * ProvideResponsiveLayout computes the tokens with rememberResponsiveLayout and provides them
 * under LocalResponsiveLayout, so composables inside its content read them through
 * LocalResponsiveLayout.current; outside any provider they get the fixed fallback.
 * rememberResponsiveLayout first classifies the screen by width and height, then derives a clamped
 * scale factor that most sizes are multiplied by. responsiveContentContainer turns a maximum width
 * such as maxContentWidth into a modifier.
 */
package com.example.ui.theme

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fallback tokens seen by readers with no ProvideResponsiveLayout above them; arguments are
 * positional, so their order must follow the ResponsiveLayoutTokens constructor, as in the call
 * inside rememberResponsiveLayout.
 */
val LocalResponsiveLayout = compositionLocalOf {
    ResponsiveLayoutTokens(
        ResponsiveWidthClass.COMPACT,
        ResponsiveHeightClass.MEDIUM,
        ResponsiveDeviceType.NORMAL_PHONE,
        393.dp,
        852.dp,
        false,
        1f,
        1f,
        14.dp,
        12.dp,
        Dp.Unspecified,
        10.dp,
        24.dp,
        3,
        3,
        2,
        108.dp,
        153.dp,
        186.dp,
        0.705f,
        1.777f,
        221.dp,
        68.dp,
        120.dp,
        56.dp,
        8.dp,
        18.dp,
        38.dp,
        64.dp,
        34.dp,
        1,
        28.dp,
        22.sp,
        18.sp,
        12.sp,
        10.sp,
        14.sp,
        12.5.sp,
        9.sp,
        11.sp,
        16.dp,
        22.dp,
        28.dp,
        22.dp,
        44.dp,
        48.dp,
        false,
        false,
        400.dp,
        0.85f
    )
}

/**
 * Provides tokens computed from the current configuration to content, replacing the fallback for
 * every reader inside it.
 */
@Composable
fun ProvideResponsiveLayout(content: @Composable () -> Unit) {
    val tokens = rememberResponsiveLayout()
    CompositionLocalProvider(LocalResponsiveLayout provides tokens) {
        content()
    }
}

/**
 * Reads screen size in dp and the font scale, classifies the screen, then derives each token from
 * those classes and a clamped scale.
 */
@Composable
fun rememberResponsiveLayout(): ResponsiveLayoutTokens {
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val fontScale = density.fontScale

    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp
    val screenWidthDpFloat = screenWidthDp.toFloat()
    val screenHeightDpFloat = screenHeightDp.toFloat()
    // Scale uses the shorter side, so rotating a 393x852 phone still yields 393 for scaling even
    // though deviceType follows width.
    val shorterDp = minOf(screenWidthDpFloat, screenHeightDpFloat)

    // A square screen counts as portrait.
    val isLandscape = screenWidthDpFloat > screenHeightDpFloat

    // Width and height classes use separate thresholds; a 700x400 dp screen is MEDIUM wide and
    // COMPACT tall.
    val widthClass = when {
        screenWidthDpFloat < 600f -> ResponsiveWidthClass.COMPACT
        screenWidthDpFloat < 840f -> ResponsiveWidthClass.MEDIUM
        else -> ResponsiveWidthClass.EXPANDED
    }
    val heightClass = when {
        screenHeightDpFloat < 480f -> ResponsiveHeightClass.COMPACT
        screenHeightDpFloat < 900f -> ResponsiveHeightClass.MEDIUM
        else -> ResponsiveHeightClass.EXPANDED
    }

    // Type depends on width alone, so a phone turned to landscape at 852 dp wide becomes TABLET.
    val deviceType = when {
        screenWidthDpFloat < 360f -> ResponsiveDeviceType.COMPACT_PHONE
        screenWidthDpFloat < 600f -> ResponsiveDeviceType.NORMAL_PHONE
        screenWidthDpFloat < 840f -> ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE
        else -> ResponsiveDeviceType.TABLET
    }

    // Scale relative to a 393dp reference width, clamped per device type
    val baseWidthDp = 393f
    // Example: a 360 dp wide phone gives 360/393 ≈ 0.916, raised to the NORMAL_PHONE floor 0.94;
    // the landscape phone above gives 393/393 = 1.0, raised to 1.15.
    val densityScale = when (deviceType) {
        ResponsiveDeviceType.COMPACT_PHONE -> (shorterDp / baseWidthDp).coerceIn(0.84f, 0.94f)
        ResponsiveDeviceType.NORMAL_PHONE -> (shorterDp / baseWidthDp).coerceIn(0.94f, 1.08f)
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> (shorterDp / baseWidthDp).coerceIn(1.06f, 1.18f)
        ResponsiveDeviceType.TABLET -> (shorterDp / baseWidthDp).coerceIn(1.15f, 1.30f)
    }

    // densityScale spans 0.84 to 1.30, so this lifts compact phones to 0.90 and caps tablets at
    // 1.20.
    val adaptiveTextScale = densityScale.coerceIn(0.90f, 1.20f)
    // Flooring at 1.0 keeps a reduced system font from shrinking the card title area; only
    // cardTitleHeight uses this value.
    val clampedFontScale = fontScale.coerceIn(1.0f, 1.35f)
    val isTextScaledPastComfort = fontScale > 1.15f
    val isVeryLargeText = fontScale >= 1.45f

    val mainHeaderPadding = when (deviceType) {
        ResponsiveDeviceType.COMPACT_PHONE -> 12.dp
        ResponsiveDeviceType.NORMAL_PHONE -> 14.dp
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> 20.dp
        ResponsiveDeviceType.TABLET -> 28.dp
    }

    val mainHeaderTopPadding = when (heightClass) {
        ResponsiveHeightClass.COMPACT -> 8.dp
        ResponsiveHeightClass.MEDIUM -> 12.dp
        ResponsiveHeightClass.EXPANDED -> 16.dp
    }

    val headerInternalSpacing = when (deviceType) {
        ResponsiveDeviceType.COMPACT_PHONE -> 8.dp
        ResponsiveDeviceType.NORMAL_PHONE -> 10.dp
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> 12.dp
        ResponsiveDeviceType.TABLET -> 14.dp
    }

    val notificationButtonPadding = when (deviceType) {
        ResponsiveDeviceType.COMPACT_PHONE -> 20.dp
        ResponsiveDeviceType.NORMAL_PHONE -> 24.dp
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> 28.dp
        ResponsiveDeviceType.TABLET -> 32.dp
    }

    // Dp.Unspecified means no cap, which responsiveContentContainer turns into fillMaxWidth.
    val maxContentWidth = when (widthClass) {
        ResponsiveWidthClass.EXPANDED -> 1120.dp
        ResponsiveWidthClass.MEDIUM -> if (isLandscape) 920.dp else Dp.Unspecified
        ResponsiveWidthClass.COMPACT -> Dp.Unspecified
    }

    val grandCardColumns = when (deviceType) {
        ResponsiveDeviceType.TABLET -> if (isLandscape) 6 else 5
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> if (isLandscape) 5 else 4
        else -> if (isLandscape) 4 else 3
    }

    val gridColumns = when (deviceType) {
        ResponsiveDeviceType.TABLET -> if (isLandscape) 4 else 3
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> if (isLandscape) 3 else 2
        else -> if (isLandscape) 2 else 1
    }

    // Example: a 393 dp NORMAL_PHONE gives 0.275 × 393 ≈ 108.1 dp, inside 104 to 124.
    val cardWidth = when (deviceType) {
        ResponsiveDeviceType.COMPACT_PHONE -> (0.285f * screenWidthDpFloat).dp.coerceIn(92.dp, 104.dp)
        ResponsiveDeviceType.NORMAL_PHONE -> (0.275f * screenWidthDpFloat).dp.coerceIn(104.dp, 124.dp)
        ResponsiveDeviceType.LARGE_PHONE_OR_FOLDABLE -> (0.2f * screenWidthDpFloat).dp.coerceIn(124.dp, 146.dp)
        ResponsiveDeviceType.TABLET -> (0.16f * screenWidthDpFloat).dp.coerceIn(144.dp, 172.dp)
    }
    // Height keeps a 0.705 width-to-height ratio, so 108.1 dp wide gives about 153.3 dp tall.
    val cardHeight = cardWidth / 0.705f
    val cardTextLines = if (fontScale > 1.15f) 2 else 1
    // Taller title area when font scale passes 1.15, the same point where cardTextLines switches
    // to two lines.
    val line = if (fontScale > 1.15f) 36f else 28f
    val cardTitleHeight = (line * clampedFontScale * adaptiveTextScale).dp
    val extra = 6.dp
    // Example at font scale 1 on a 393 dp phone: 153.3 + 28 + 6 ≈ 187.3 dp.
    val grandCardPreviewHeight = cardHeight + cardTitleHeight + extra

    // Landscape takes 52% of height; portrait uses a 16:9 box of the width, so 393 dp gives about
    // 221 dp, and tablets get only an upper bound.
    val featuredHeroHeight = if (isLandscape) {
        (screenHeightDpFloat * 0.52f).dp.coerceIn(200.dp, 340.dp)
    } else {
        val ratio = (screenWidthDpFloat * 9f / 16f).dp
        if (deviceType == ResponsiveDeviceType.TABLET) {
            ratio.coerceAtMost(420.dp)
        } else {
            ratio.coerceIn(190.dp, 260.dp)
        }
    }

val featuredButtonWidth = (68.dp * densityScale)
    .coerceIn(60.dp, 88.dp)
val featuredButtonHeight = (120.dp * densityScale)
    .coerceIn(108.dp, 156.dp)
val featuredIconSize = (56.dp * densityScale)
    .coerceIn(50.dp, 72.dp)
val featuredIconPadding = (8.dp * densityScale)
    .coerceIn(6.dp, 12.dp)
val featuredFrameCorner = (18.dp * densityScale)
    .coerceIn(14.dp, 22.dp)

val avatarSize = (38.dp * densityScale)
    .coerceIn(36.dp, 46.dp)
val gameThumbSize = (64.dp * densityScale)
    .coerceIn(58.dp, 74.dp)
val levelBadgeSize = (34.dp * densityScale)
    .coerceIn(32.dp, 42.dp)

// Text sizes scale only by adaptiveTextScale; the system font scale is applied when sp is
// converted for display.
val greetingTitleSize = (22f * adaptiveTextScale).sp
val userNameSize = (17.5f * adaptiveTextScale).sp
val coinBalanceSize = (12f * adaptiveTextScale).sp
val rankSize = (10f * adaptiveTextScale).sp
val notifIconSize = (14f * adaptiveTextScale).sp

val bannerTitleSize = (12.5f * adaptiveTextScale).sp
val bannerSubtitleSize = (9f * adaptiveTextScale).sp
val gameTitleSize = (11f * adaptiveTextScale).sp

// Same base-times-scale-then-clamp rule as the sizes above.
val searchHeight = (44.dp * densityScale).coerceIn(38.dp, 56.dp)

val sectionSpacing = (22.dp * densityScale).coerceIn(20.dp, 28.dp)
val searchSectionPadding = (28.dp * densityScale).coerceIn(24.dp, 36.dp)
val sectionHeaderSpacing = (16.dp * densityScale).coerceIn(14.dp, 20.dp)
val sectionHeaderHeight = (22.dp * densityScale).coerceIn(20.dp, 26.dp)

    // On compact widths the content leaves 16 dp per side, so a 393 dp screen gives 361 dp, capped
    // at 400 dp.
    val contentMaxDp = when (widthClass) {
        ResponsiveWidthClass.EXPANDED -> 500.dp
        ResponsiveWidthClass.MEDIUM -> 440.dp
        ResponsiveWidthClass.COMPACT -> (screenWidthDp - 32).dp.coerceAtMost(400.dp)
    }
    // Raised opacity for very large text or short screens.
    val foundersAlpha = if (isVeryLargeText || heightClass == ResponsiveHeightClass.COMPACT) 0.95f else 0.85f

    // The token object is rebuilt only when a key changes; every value above derives from these
    // keys, so the cached object stays consistent. Arguments are positional and must follow the
    // constructor order.
    return remember(screenWidthDp, screenHeightDp, fontScale, isLandscape) {
        ResponsiveLayoutTokens(
            widthClass,
            heightClass,
            deviceType,
            screenWidthDpFloat.dp,
            screenHeightDpFloat.dp,
            isLandscape,
            fontScale,
            densityScale,
            mainHeaderPadding,
            mainHeaderTopPadding,
            maxContentWidth,
            headerInternalSpacing,
            notificationButtonPadding,
            grandCardColumns,
            grandCardColumns,
            gridColumns,
            cardWidth,
            cardHeight,
            grandCardPreviewHeight,
            0.705f,
            1.777f,
            featuredHeroHeight,
            featuredButtonWidth,
            featuredButtonHeight,
            featuredIconSize,
            featuredIconPadding,
            featuredFrameCorner,
            avatarSize,
            gameThumbSize,
            levelBadgeSize,
            cardTextLines,
            cardTitleHeight,
            greetingTitleSize,
            userNameSize,
            coinBalanceSize,
            rankSize,
            notifIconSize,
            bannerTitleSize,
            bannerSubtitleSize,
            gameTitleSize,
            sectionHeaderSpacing,
            sectionSpacing,
            searchSectionPadding,
            sectionHeaderHeight,
            searchHeight,
            48.dp,
            isTextScaledPastComfort,
            isVeryLargeText,
            contentMaxDp,
            foundersAlpha
        )
    }
}

/**
 * A specified maxWidth only caps the width without forcing it to fill, while Dp.Unspecified makes
 * the element take the full available width.
 */
fun Modifier.responsiveContentContainer(maxWidth: Dp = Dp.Unspecified): Modifier {
    return if (maxWidth != Dp.Unspecified) {
        this.widthIn(max = maxWidth)
    } else {
        this.fillMaxWidth()
    }
}
