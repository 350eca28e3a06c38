/*
 * Keeps one composable lambda that draws a 20 dp tinted Material close icon for the mini player
 * bar.
 */
package com.example.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object MiniPlayerBarSingletons {
    /**
     * The lambda is built once when the object loads, so every caller gets the same instance, and
     * the "Close" description is what accessibility services read aloud.
     */
    @JvmField
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            tint = Color(0xFFB0BEC5),
            modifier = Modifier.size(20.dp))
    }
}
