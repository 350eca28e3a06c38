package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlin.ranges.coerceIn

@Suppress("unused")
suspend fun settleOffsetY(
    offsetY: Animatable<Float, AnimationVector1D>,
    topBoundPx: Float,
    bottomBoundPx: Float,
) {
    // Clamps the current value into the bounds; a value already inside targets itself, so nothing
    // visibly moves.
    offsetY.animateTo(offsetY.value.coerceIn(topBoundPx, bottomBoundPx))
}
