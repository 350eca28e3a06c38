/*
 * Slides the subtitle's vertical offset to 0 over 500 ms with the supplied cinemaEase curve.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun splashSubtitleOffsetYAnimation(
    subtitleOffsetY: Animatable<Float, AnimationVector1D>,
    cinemaEase: CubicBezierEasing
) {
    // Ending at 0 removes the vertical shift, and the call suspends until the tween ends or is
    // cancelled.
    subtitleOffsetY.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 500, easing = cinemaEase)
    )
}
