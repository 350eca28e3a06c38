/*
 * Fades the splash exit alpha to 0 and suspends the calling coroutine until the 260 ms tween
 * finishes.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun splashExitAlphaAnimation(
    exitAlpha: Animatable<Float, AnimationVector1D>
) {
    // Begins from whatever value exitAlpha currently holds, so the caller sets the starting
    // opacity.
    exitAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing)
    )
}
