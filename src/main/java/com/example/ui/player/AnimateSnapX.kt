/*
 * Animates a horizontal offset to a snap position with a medium-bouncy spring, so it overshoots
 * slightly before settling.
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

@Suppress("unused")
suspend fun animateSnapX(offsetX: Animatable<Float, AnimationVector1D>, snapX: Float) {
    offsetX.animateTo(
        targetValue = snapX,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = 400f
        )
    )
}
