/*
 * Compose disposal hook that asks the player manager to persist watch history, passing true.
 */
package com.example.ui.player

import androidx.compose.runtime.DisposableEffectResult

internal class PersistWatchHistoryOnDispose : DisposableEffectResult {
    override fun dispose() {
        RustBoxPlayerManager.persistCurrentWatchHistory(true)
    }
}
