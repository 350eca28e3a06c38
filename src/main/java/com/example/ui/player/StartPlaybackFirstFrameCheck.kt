package com.example.ui.player

import kotlinx.coroutines.delay

internal suspend fun startPlaybackFirstFrameCheck(activeSession: String) {
    // Records the first frame if none has been reported yet. This check is session-scoped,
    // so it only applies while the given session is still the active one.
    delay(30L)
    // Zero means no frame was recorded; a session change during the delay skips recording.
    if (
        RustBoxPlayerManager.firstFrameRenderedMs == 0L &&
        RustBoxPlayerManager.playbackSessionId.value == activeSession
    ) {
        RustBoxPlayerManager.recordFirstFrameRendered()
    }
}
