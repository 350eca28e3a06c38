/*
 * Runs when a composition effect is disposed. If fullScreenVideo is still true at that moment, it
 * releases the activity's orientation lock and shows the system bars again; if it is false,
 * nothing happens. A null activity or window just skips its own step.
 */
package com.example.ui.home

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class FullScreenRestoreEffect(
    private val activity: Activity?,
    private val window: Window?,
    private val fullScreenVideo: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        val isFullScreenVideo = fullScreenVideo.value
        if (isFullScreenVideo) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            val controller = window?.let { safeWindow ->
                WindowCompat.getInsetsController(safeWindow, safeWindow.decorView)
            }
            controller?.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
