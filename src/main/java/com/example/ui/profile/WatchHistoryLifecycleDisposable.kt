/*
 * Compose effect result that detaches the given observer from its owner's lifecycle when the
 * effect leaves composition or restarts.
 */
package com.example.ui.profile

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class WatchHistoryLifecycleDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver) :
    DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
