/*
 * Clears the buffering state and shows a toast that the audio stream is unavailable.
 */
package com.example.ui.player

internal fun showAudioUnavailable(cleanLabel: String) {
    RustBoxPlayerManager.isBuffering.value = false
    RustBoxPlayerManager.inPlayerToast.value = "Audio stream unavailable for $cleanLabel"
}
