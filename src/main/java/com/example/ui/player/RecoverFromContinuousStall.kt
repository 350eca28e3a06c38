/*
 * Waits seven seconds, then triggers buffer recovery if a player exists, is buffering at that
 * moment, and no quality switch is in progress.
 */
package com.example.ui.player

import androidx.media3.common.Player

internal suspend fun recoverFromContinuousStall() {
    kotlinx.coroutines.delay(7000)
    val p = RustBoxPlayerManager._player ?: return
    if (p.playbackState == Player.STATE_BUFFERING && !RustBoxPlayerManager.isQualitySwitchInProgress && !RustBoxPlayerManager.isSwitchingQuality.value) {
        RustBoxPlayerManager.triggerBufferRecovery("CONTINUOUS_STALL_7S")
    }
}
