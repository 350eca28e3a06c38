package com.example.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandPrimary

// Lambda caching: stable lambdas hoisted to file-level vals
internal val closeIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Close", tint = Color(0xFF94A3B8))
}

internal val searchCountriesLabelLambda: @Composable () -> Unit =     { Text("Search countries", color = Color(0xFF94A3B8), fontSize = 14.sp) }

/**
 * The auto-mirrored arrow flips to point the other way in right-to-left layouts.
 */
internal val backIconWhiteLambda: @Composable () -> Unit =         { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }

/**
 * The square icon stands for entering fullscreen, and "Fullscreen" is what accessibility services
 * announce for it.
 */
internal val cropSquareIconLambda: @Composable () -> Unit =         { Icon(Icons.Default.CropSquare, "Fullscreen", modifier = Modifier.size(24.dp), tint = Color.White) }

/**
 * This has the same icon, description and tint as backIconWhiteLambda.
 */
internal val backIconLambda: @Composable () -> Unit =         { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }

/**
 * At 28 dp this is drawn larger than the 24 dp enter-fullscreen icon.
 */
internal val exitFullscreenIconLambda: @Composable () -> Unit =        { Icon(androidx.compose.material.icons.Icons.Default.FullscreenExit, "Exit Fullscreen", modifier = Modifier.size(28.dp), tint = Color.White) }

/**
 * The RowScope receiver fits a button content slot. The label sets no color, so it takes the
 * enclosing button's content color, while the icon is always tinted brandPrimary.
 */
internal val retryButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.PlayArrow, "Retry", modifier = Modifier.size(16.dp), tint = brandPrimary)
    Spacer(modifier = Modifier.width(6.dp))
    Text("Retry Stream", fontSize = 12.sp, fontWeight = FontWeight.Normal)
}
