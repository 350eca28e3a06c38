package com.example.ui.player

/** Reports a failed switch to [cleanLabel] together with the error message. */
internal suspend fun RustBoxPlayerManager.selectAudioTrackErrorBlock(cleanLabel: String, e: Exception) {
    // Buffering state is cleared and the raw exception message is shown.
    isBuffering.value = false
    inPlayerToast.value = "Could not switch to $cleanLabel: ${e.message}"
}
