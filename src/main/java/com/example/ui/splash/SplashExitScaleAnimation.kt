/*
 * Grows the splash exit scale to 1.06 and suspends until the 280 ms tween completes.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun splashExitScaleAnimation(
    exitScale: Animatable<Float, AnimationVector1D>
) {
    // Starts from exitScale's current value, and another animateTo on the same Animatable cancels
    // this run.
    exitScale.animateTo(
        targetValue = 1.06f,
        animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing)
    )
}
