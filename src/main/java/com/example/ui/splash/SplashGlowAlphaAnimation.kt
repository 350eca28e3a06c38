/*
 * Raises the glow alpha to 0.45 over 700 ms with cubic ease-out, suspending until done.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween

suspend fun splashGlowAlphaAnimation(
    glowAlpha: Animatable<Float, AnimationVector1D>
) {
    // Stops at 0.45 rather than 1, so the glow stays partly transparent.
    glowAlpha.animateTo(
        targetValue = 0.45f,
        animationSpec = tween(durationMillis = 700, easing = EaseOutCubic)
    )
}
