/*
 * Provides a DisposableEffect body that tears down the given ExoPlayer when the effect leaves
 * composition.
 */
package com.example.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.media3.exoplayer.ExoPlayer

@Composable
internal fun CricketNavPagePlayerDisposable(exoPlayer: ExoPlayer): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose {
        // Playback is stopped before release, and the player must not be used after release.
        exoPlayer.stop()
        exoPlayer.release()
    }
}
