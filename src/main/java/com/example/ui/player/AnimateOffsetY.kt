/*
 * Animates a vertical offset to a target with a non-bouncy spring at stiffness 400, suspending
 * until it settles or is interrupted.
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

@Suppress("unused")
suspend fun animateOffsetY(offsetY: Animatable<Float, AnimationVector1D>, targetY: Float) {
    offsetY.animateTo(targetY, spring(stiffness = 400f))
}
