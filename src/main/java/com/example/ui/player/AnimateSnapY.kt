/*
 * Animates a vertical offset to a snap position with a critically damped spring at stiffness 400,
 * so it settles without overshooting.
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

@Suppress("unused")
suspend fun animateSnapY(offsetY: Animatable<Float, AnimationVector1D>, snapY: Float) {
    offsetY.animateTo(
        targetValue = snapY,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = 400f
        )
    )
}
