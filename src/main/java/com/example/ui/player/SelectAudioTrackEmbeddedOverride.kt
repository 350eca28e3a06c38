package com.example.ui.player

import androidx.media3.exoplayer.ExoPlayer

internal fun selectAudioTrackEmbeddedOverride(
    p: ExoPlayer,
    option: AudioLanguageOption,
    cleanLabel: String,
) {
    // Falls back to a plain toast when the embedded override cannot be applied.
    runCatching {
        // Exceptions are swallowed, and the toast shows only the label with no error text.
        RustBoxPlayerManager.applyEmbeddedAudioOverride(p, option, cleanLabel)
    }.onFailure {
        RustBoxPlayerManager.inPlayerToast.value = "Audio: $cleanLabel"
    }
}
