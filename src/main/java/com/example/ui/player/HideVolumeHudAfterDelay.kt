/*
 * Hides the volume HUD two seconds after being called.
 */
package com.example.ui.player

internal suspend fun hideVolumeHudAfterDelay() {
    kotlinx.coroutines.delay(2000)
    
    RustBoxPlayerManager.showVolumeHud.value = false
}
