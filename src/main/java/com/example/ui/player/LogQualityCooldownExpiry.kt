/*
 * Sixty seconds after being called, moves the quality-switch state from COOLDOWN to STABLE and
 * logs the change with the session id.
 */
package com.example.ui.player

private suspend fun logQualityCooldownExpiry() {
    kotlinx.coroutines.delay(60_000)
    if (RustBoxPlayerManager.qualitySwitchState.value == QualitySwitchState.COOLDOWN) {
        RustBoxPlayerManager.qualitySwitchState.value = QualitySwitchState.STABLE
        android.util.Log.i("RustBoxMetrics", "SESSION[${RustBoxPlayerManager.playbackSessionId.value}] QUALITY_STATE: COOLDOWN expired -> STABLE")
    }
}
