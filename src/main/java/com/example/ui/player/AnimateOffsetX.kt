/*
 * Animates a horizontal offset to a target with a non-bouncy spring at stiffness 400, suspending
 * until it settles or is interrupted.
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

@Suppress("unused")
suspend fun animateOffsetX(offsetX: Animatable<Float, AnimationVector1D>, targetX: Float) {
    offsetX.animateTo(targetX, spring(stiffness = 400f))
}
