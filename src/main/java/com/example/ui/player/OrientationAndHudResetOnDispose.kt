/*
 * Disposal hook that hides the brightness and volume HUDs, then forces portrait orientation and
 * restores immersive system bars. A null activity skips everything except the HUD reset.
 */
package com.example.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class OrientationAndHudResetOnDispose(
    private val activity: Activity?,
    private val showBrightnessHud: MutableState<Boolean>,
    private val showVolumeHud: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        showBrightnessHud.value = false
        showVolumeHud.value = false
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.let { restoreSystemBarsImmersive(it) }
    }
}
