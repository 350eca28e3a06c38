package com.example.ui.player

/** Reports that no audio stream is available for [cleanLabel]. */
internal suspend fun RustBoxPlayerManager.selectAudioTrackUnavailableBlock(cleanLabel: String) {
    // Buffering state is cleared before the user is told.
    isBuffering.value = false
    inPlayerToast.value = "Audio stream unavailable for $cleanLabel"
}
