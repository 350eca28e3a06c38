/*
 * Disposal hook that unregisters the given window focus listener from the decor view's tree
 * observer; a null decor view does nothing.
 */
package com.example.ui.player

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult

internal class FocusListenerRemover(
    private val decorView: View?,
    private val focusListener: ViewTreeObserver.OnWindowFocusChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        decorView?.viewTreeObserver?.removeOnWindowFocusChangeListener(focusListener)
    }
}
