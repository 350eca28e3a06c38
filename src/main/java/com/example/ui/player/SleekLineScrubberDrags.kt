/*
 * Turns horizontal drags on the scrubber into one seek. While dragging it only updates the shared
 * flag and fraction, then reports a millisecond target on release.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectSeekDrags(
    isDragging: MutableState<Boolean>,
    dragFraction: MutableFloatState,
    onSeekChange: (Float) -> Unit,
    totalSafe: Float,
) {
    detectHorizontalDragGestures(
        onDragStart = {
            isDragging.value = true
            dragFraction.floatValue = (it.x / size.width).coerceIn(0f, 1f)
        },
        onDragEnd = {
            isDragging.value = false
            val targetMs = dragFraction.floatValue * totalSafe
            onSeekChange(targetMs)
        },
        onDragCancel = {
            isDragging.value = false
        },
        onHorizontalDrag = { change, _ ->
            change.consume()
            dragFraction.floatValue = (change.position.x / size.width).coerceIn(0f, 1f)
        },
    )
}
