/*
 * After a 40 ms wait, records the first-frame time for the given session if the player is ready.
 */
package com.example.ui.player

import androidx.media3.common.Player

internal suspend fun confirmFirstFrameRendered(activeSid: String) {
    kotlinx.coroutines.delay(40)
    // Nothing is recorded if another session started during the delay, or if a nonzero first-frame
    // time is already stored.
    if (RustBoxPlayerManager.playbackSessionId.value == activeSid && RustBoxPlayerManager.firstFrameRenderedMs == 0L) {
        val p = RustBoxPlayerManager._player
        // Only record once the player is in Player.STATE_READY (3)
        if (p != null && p.playbackState == Player.STATE_READY) {
            RustBoxPlayerManager.recordFirstFrameRendered()
        }
    }
}
