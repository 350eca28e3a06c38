/*
 * On dispose, detaches the listener before stopping and releasing the player, so the stop's state
 * change never reaches it.
 */
package com.example.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class LiveChannelDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: LiveChannelStreamListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.stop()
        exoPlayer.release()
    }
}
