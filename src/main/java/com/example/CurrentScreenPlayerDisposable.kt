/*
 * On dispose, clears MainActivity's player-visible flag, but only if the screen at effect start
 * was a player screen.
 */
package com.example

class CurrentScreenPlayerDisposable(private val currentScreen: androidx.compose.runtime.MutableState<com.example.Screen>) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * Captured once at construction, so later changes to currentScreen do not affect dispose.
     */
    private val screenAtStart: com.example.Screen = currentScreen.value
    override fun dispose() {
        if (screenAtStart is com.example.Screen.Player) {
            com.example.MainActivity.isPlayerScreenVisible = false
        }
    }
}
