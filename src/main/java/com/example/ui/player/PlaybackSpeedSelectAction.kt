/*
 * Click action that reports the chosen speed first and only then dismisses.
 */
package com.example.ui.player

internal class PlaybackSpeedSelectAction(
    private val onSpeedSelected: (Float) -> Unit,
    private val spd: Float,
    private val onDismiss: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onSpeedSelected(spd)
        onDismiss()
    }
}
