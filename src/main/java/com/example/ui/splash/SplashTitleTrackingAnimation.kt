/*
 * Animates titleTracking to 3 over 700 ms with the caller's cinemaEase, suspending until finished.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun splashTitleTrackingAnimation(
    titleTracking: Animatable<Float, AnimationVector1D>,
    cinemaEase: CubicBezierEasing
) {
    // Only the end value 3f is fixed here, and the start is titleTracking's current value.
    titleTracking.animateTo(
        targetValue = 3f,
        animationSpec = tween(durationMillis = 700, easing = cinemaEase)
    )
}
