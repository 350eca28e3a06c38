/*
 * Tears down a player on dispose, removing the listener first so that stop and release send it no
 * callbacks.
 */
package com.example.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerDisposable(private val exoPlayer: ExoPlayer, private val listener: Player.Listener) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.stop()
        exoPlayer.release()
    }
}
