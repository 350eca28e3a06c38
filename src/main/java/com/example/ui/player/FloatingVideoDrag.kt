/*
 * Moves a floating video by drag: each drag event snaps the two Animatable offsets to the clamped
 * position and flags isInDismissZone once Y reaches dismissThresholdPx. Release there dismisses
 * the player; otherwise X springs to the nearer edge and Y back into bounds.
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun PointerInputScope.handleFloatingVideoDrag(
    offsetY: Animatable<Float, AnimationVector1D>,
    dismissThresholdPx: Float,
    offsetX: Animatable<Float, AnimationVector1D>,
    edgeMarginPx: Float,
    maxXPx: Float,
    topBoundPx: Float,
    bottomBoundPx: Float,
    coroutineScope: CoroutineScope,
    isInDismissZone: MutableState<Boolean>,
) {
    detectDragGestures(
        onDragEnd = {
            isInDismissZone.value = false
            if (offsetY.value >= dismissThresholdPx) {
                RustBoxPlayerManager.dismissFloatingPlayer()
            } else {
                // Splits at the midpoint: with edgeMarginPx 16 and maxXPx 300 the midpoint is 158,
                // so offsetX 100 goes to 16 and offsetX 200 goes to 300.
                val targetX = if (offsetX.value < (edgeMarginPx + maxXPx) / 2f) edgeMarginPx else maxXPx
                val clampedY = offsetY.value.coerceIn(topBoundPx, bottomBoundPx)
                coroutineScope.launch {
                    offsetX.animateTo(targetX, animationSpec = spring(stiffness = Spring.StiffnessLow))
                    // Runs only after the X animation finishes, because both share one coroutine.
                    offsetY.animateTo(clampedY, animationSpec = spring(stiffness = Spring.StiffnessLow))
                }
            }
        },
        onDragCancel = {
            isInDismissZone.value = false
            coroutineScope.launch {
                // Cancel re-clamps only Y; X stays where the drag left it.
                offsetY.animateTo(offsetY.value.coerceIn(topBoundPx, bottomBoundPx))
            }
        },
        onDrag = { change, dragAmount ->
            change.consume()
            val newX = (offsetX.value + dragAmount.x).coerceIn(0f, maxXPx + edgeMarginPx)
            val newY = (offsetY.value + dragAmount.y).coerceIn(topBoundPx, 40f + dismissThresholdPx)
            isInDismissZone.value = newY >= dismissThresholdPx
            coroutineScope.launch {
                // snapTo jumps without animation, so the video follows the finger on every drag
                // event.
                offsetX.snapTo(newX)
                offsetY.snapTo(newY)
            }
        },
    )
}
