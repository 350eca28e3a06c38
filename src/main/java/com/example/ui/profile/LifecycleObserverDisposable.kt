/*
 * Compose effect result that detaches a lifecycle observer when the effect is disposed.
 */
package com.example.ui.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Removes the exact observer instance that was registered, so events stop arriving.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
