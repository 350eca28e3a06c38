/*
 * A click handler that passes its stored speed to onSpeedSelected each time it runs.
 */
package com.example.ui.player

private class SpeedOptionClick(
    private val onSpeedSelected: (Float) -> Unit,
    private val speed: Float,
) : () -> Unit {
    override fun invoke() {
        onSpeedSelected(speed)
    }
}
