/*
 * Places the PiP offsets, either snapping them to the bottom-right on the first call or, once the
 * initialized flag is set, animating them back within bounds. Later calls keep the side of the
 * screen the user left it on and pull Y inside [topBoundPx, bottomBoundPx].
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun initializeOffsets(
    scope: CoroutineScope,
    offsetX: Animatable<Float, AnimationVector1D>,
    maxXPx: Float,
    offsetY: Animatable<Float, AnimationVector1D>,
    bottomBoundPx: Float,
    edgeMarginPx: Float,
    topBoundPx: Float,
    initialized: MutableState<Boolean>,
) {
    if (initialized.value) {
        // Preserve user position by re-snapping X to nearest edge and clamping Y
        val toLeft = offsetX.value < (edgeMarginPx + maxXPx) / 2f
        val currentX = if (toLeft) edgeMarginPx else maxXPx
        // coerceIn throws if topBoundPx exceeds bottomBoundPx.
        val clampedY = offsetY.value.coerceIn(topBoundPx, bottomBoundPx)
        // Launched separately so X and Y animate together and this function returns without
        // waiting.
        scope.launch { animateOffsetX(offsetX, currentX) }
        scope.launch { animateOffsetY(offsetY, clampedY) }
    } else {
        // First-time initialization: put PiP near bottom-right
        offsetX.snapTo(maxXPx)
        offsetY.snapTo(bottomBoundPx)
        // Set only after both snaps, so later calls take the re-snap path.
        initialized.value = true
    }
}
