/*
 * On dispose, hands the activity to restoreSystemBarsImmersive; a null activity makes disposal do
 * nothing.
 */
package com.example.ui.player

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

internal class ImmersiveModeDisposable(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        activity?.let { restoreSystemBarsImmersive(it) }
    }
}
