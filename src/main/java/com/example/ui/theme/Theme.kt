/*
 * Builds the app's one dark Material 3 theme from a fixed color scheme and the shared Typography.
 * It first recolors the system bars, then wraps the caller's content in MaterialTheme. Inside
 * that, it provides a default text style and responsive layout tokens through composition locals.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.core.view.WindowCompat

/**
 * The container and variant roles reuse surface tones, so primaryContainer and surfaceVariant both
 * resolve to darkSurface1.
 */
private val RustBoxDarkColorScheme = darkColorScheme(
    primary = brandPrimary,
    onPrimary = darkTextOnPrimary,
    primaryContainer = darkSurface1,
    onPrimaryContainer = darkTextPrimary,
    secondary = brandBlue,
    onSecondary = darkTextPrimary,
    secondaryContainer = darkSurface2,
    onSecondaryContainer = brandCyanBright,
    tertiary = brandGold,
    onTertiary = darkTextOnGold,
    background = darkBackground,
    onBackground = darkTextPrimary,
    surface = darkSurface0,
    onSurface = darkTextPrimary,
    surfaceVariant = darkSurface1,
    onSurfaceVariant = darkTextSecondary,
    error = darkError,
    onError = darkTextPrimary,
    outline = darkBorderDefault,
    outlineVariant = darkBorderSubtle
)

@Composable
fun RustBoxTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // Ensure status and navigation bars are dark
    val view = LocalView.current
    // In a layout preview the view runs in edit mode with no real Activity window, so the window
    // changes are skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colors are reapplied each
        // time this recomposes.
        SideEffect {
            // The as? cast returns null when the context is not an Activity, and then the let
            // block changes nothing.
            val window = (view.context as? Activity)?.window
            window?.let {
                it.statusBarColor = darkBackground.toArgb()
                it.navigationBarColor = darkBackground.toArgb()
                // Setting false keeps the bar icons light so they stay visible on the dark bar
                // color.
                WindowCompat.getInsetsController(it, view).isAppearanceLightStatusBars = false
                WindowCompat.getInsetsController(it, view).isAppearanceLightNavigationBars = false
            }
        }
    }

    // Computed once here and handed down through LocalResponsiveLayout, so descendants read one
    // shared set of layout tokens.
    val layoutTokens = rememberResponsiveLayout()

    MaterialTheme(
        colorScheme = RustBoxDarkColorScheme,
        typography = Typography,
        content = {
            CompositionLocalProvider(
                LocalTextStyle provides TextStyle(
                    fontFamily = SpaceGrotesk
                ),
                LocalResponsiveLayout provides layoutTokens
            ) {
                // Text without an explicit style picks up the inner LocalTextStyle, which sets
                // only a font family. That replaces the default MaterialTheme would otherwise
                // provide.
                content()
            }
        }
    )
}
