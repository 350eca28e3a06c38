/*
 * Maps vertical drags to a volume in 0..1 and reports every step.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectVolumeDrags(volume: Float, onVolumeChange: (Float) -> Unit) {
    var current = volume
    detectVerticalDragGestures { change, dragAmount ->
        change.consume()
        // Dragging up raises the volume, and 78 px covers the full range, so -39 px adds 0.5.
        val delta = -dragAmount / 78f
        current = (current + delta).coerceIn(0f, 1f)
        onVolumeChange(current)
    }
}
