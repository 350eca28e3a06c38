/*
 * Holds the text content for dialog titles, body paragraphs and button labels as composable
 * lambdas stored in one object. Each lambda is built once, so the same instance is passed wherever
 * it is used rather than a new one on every recomposition. Button labels are RowScope extensions
 * so they fit row-shaped content slots, while titles and bodies take no receiver.
 */
package com.example

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.example.ui.theme.spaceGrotesk

internal object MainActivitySingletons {

    /**
     * Emphasized labels, here and in openSettingsButton, use white semibold text. Dismissive
     * labels such as notNowButton and gotItButton use plain grey with default weight.
     */
    val continueButton: @Composable RowScope.() -> Unit = {
        Text(
            "Continue",
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }

    val notNowButton: @Composable RowScope.() -> Unit = {
        Text(
            "Not now",
            color = Color(0xFF9E9E9E)
        )
    }

    val backgroundDownloadsTitle: @Composable () -> Unit = {
        Text(
            "Background Downloads",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Body paragraphs use 14sp text with a 20sp line height, which adds spacing between wrapped
     * lines. The titles share a white, bold, 18sp style.
     */
    val allowDownloadsText: @Composable () -> Unit = {
        Text(
            "Allow RustBox to continue downloads in the background. Downloads may continue when you leave the app, lock your screen, or switch to another app.",
            color = Color(0xFFD0D4DC),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }

    val openSettingsButton: @Composable RowScope.() -> Unit = {
        Text(
            "Open Settings",
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
    }

    val gotItButton: @Composable RowScope.() -> Unit = {
        Text(
            "Got it",
            color = Color(0xFF9E9E9E)
        )
    }

    val notificationPermissionTitle: @Composable () -> Unit = {
        Text(
            "Notification Permission",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    val withoutPermissionText: @Composable () -> Unit = {
        Text(
            "Without notification permission, download progress cannot be displayed in your status bar, but downloads will continue in the background. You can enable notifications anytime in Settings.",
            color = Color(0xFFD0D4DC),
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }

    /**
     * Unlike the other labels, this one sets its own cyan color, a 14.5sp size and the
     * spaceGrotesk font family. The other labels leave size and family to the surrounding text
     * style.
     */
    val noThanksButton: @Composable RowScope.() -> Unit = {
        Text(
            "No thanks",
            color = Color(0xFF00DFFC),
            fontSize = 14.5.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = spaceGrotesk
        )
    }
}
