/*
 * Scales the glow up to 1.15 over 1100 ms using the caller's cinemaEase curve, suspending until
 * finished.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun splashGlowScaleAnimation(
    glowScale: Animatable<Float, AnimationVector1D>,
    cinemaEase: CubicBezierEasing
) {
    // The easing comes from the caller rather than being fixed here, so callers can share one
    // curve.
    glowScale.animateTo(
        targetValue = 1.15f,
        animationSpec = tween(durationMillis = 1100, easing = cinemaEase)
    )
}
