/*
 * Moves the sheen progress linearly to 1.6 over 650 ms, so code reading it must accept values
 * above 1.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun animateSheenProgress(sheenProgress: Animatable<Float, AnimationVector1D>) {
    sheenProgress.animateTo(1.6f, animationSpec = tween(650, easing = LinearEasing))
}
