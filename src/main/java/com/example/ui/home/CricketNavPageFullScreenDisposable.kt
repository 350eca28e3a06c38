/*
 * Supplies a DisposableEffect body that does nothing while active and, when it leaves composition,
 * undoes full-screen mode only if the shared flag still reads true.
 */
package com.example.ui.home

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

@Composable
internal fun CricketNavPageFullScreenDisposable(
    activity: Activity?,
    window: Window?,
    isFullScreen: MutableState<Boolean>
): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose {
        // Leaving while in full screen: restore orientation and system bars
        if (isFullScreen.value) {
            // UNSPECIFIED hands orientation back to the system instead of keeping whatever
            // orientation was requested.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            // A null activity or window skips only its own restore step, so the other still runs.
            window?.let { safeWindow ->
                WindowCompat.getInsetsController(safeWindow, safeWindow.decorView).show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
}
