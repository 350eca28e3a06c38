/*
 * On dispose, forces portrait orientation and then passes the activity to
 * restoreSystemBarsImmersive. A null activity skips both steps.
 */
package com.example.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

internal class OrientationAndImmersiveDisposable(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.let { restoreSystemBarsImmersive(it) }
    }
}
