/*
 * Defines four composable lambdas that draw the same white back arrow, kept as top-level values so
 * they can be passed around as composable content.
 */
package com.example.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The AutoMirrored icon flips in right-to-left layouts, and "Back" is the content description that
 * accessibility services read out.
 */
val settingsBackIcon = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}

val privacySettingsBackIcon = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}

val watchOptionsBackIcon = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}

val tvDownloadBackIcon = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
}
