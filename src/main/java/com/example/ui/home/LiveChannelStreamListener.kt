/*
 * Mirrors player events into three Compose states. Playing follows the player directly, and both
 * buffering and ready clear the error flag. Any playback error stops buffering and sets the error
 * flag.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class LiveChannelStreamListener(
    private val isPlaying: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val isError: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_BUFFERING -> {
                isBuffering.value = true
                isError.value = false
            }
            Player.STATE_READY -> {
                isBuffering.value = false
                isError.value = false
            }
            // Ended only clears buffering and leaves the error flag as it was; other states, such
            // as idle, change nothing.
            Player.STATE_ENDED -> isBuffering.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        isBuffering.value = false
        isError.value = true
    }
}
