/*
 * After three seconds, a quality switch still marked FAILED is reset to STABLE; any other state
 * stays.
 */
package com.example.ui.player

import kotlinx.coroutines.delay

internal suspend fun revertFailedQualitySwitch() {
    delay(3_000L)
    if (RustBoxPlayerManager.qualitySwitchState.value == QualitySwitchState.FAILED) {
        RustBoxPlayerManager.qualitySwitchState.value = QualitySwitchState.STABLE
    }
}
