/*
 * Five seconds later, returns a FAILED quality-switch state to STABLE and leaves any other state
 * unchanged.
 */
package com.example.ui.player

private suspend fun resetFailedQualitySwitch() {
    kotlinx.coroutines.delay(5000)
    if (RustBoxPlayerManager.qualitySwitchState.value == QualitySwitchState.FAILED) {
        RustBoxPlayerManager.qualitySwitchState.value = QualitySwitchState.STABLE
    }
}
