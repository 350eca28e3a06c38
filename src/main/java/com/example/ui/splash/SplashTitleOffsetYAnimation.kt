/*
 * Moves the title's vertical offset to 0 over 550 ms, which is 50 ms longer than the subtitle
 * slide.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun splashTitleOffsetYAnimation(
    titleOffsetY: Animatable<Float, AnimationVector1D>,
    cinemaEase: CubicBezierEasing
) {
    // Suspends until the tween ends or the coroutine running it is cancelled.
    titleOffsetY.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 550, easing = cinemaEase)
    )
}
