/*
 * Cleanup for the detail screen's DisposableEffect. It keeps the screen's State objects, not
 * copies of their values, so dispose reads whatever they hold when the effect ends.
 */
package com.example.ui.detail

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.example.model.Movie
import com.example.ui.player.RustBoxPlayerManager
import com.example.ui.player.RustBoxPreResolveCache

class MovieDetailDisposable(
    private val isNavigatingToPlayerState: MutableState<Boolean>,
    private val activeMediaState: MutableState<Movie>,
) : DisposableEffectResult {
    // Drops pre-warm work when the screen is left without heading to the player
    override fun dispose() {
        // Prewarm is kept if navigation to the player is underway or playback is running; only
        // when both are false is it cancelled.
        if (!isNavigatingToPlayerState.value && !RustBoxPlayerManager.isPlaying.value) {
            RustBoxPlayerManager.cancelPrewarm()
            // Uses the id of the media active at dispose time.
            RustBoxPreResolveCache.cancelPending(activeMediaState.value.id)
        }
    }
}
