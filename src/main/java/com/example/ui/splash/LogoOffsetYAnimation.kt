/*
 * Slides the logo's vertical offset back to zero over 600 ms using the caller's easing, so the
 * offset's starting value sets how far it travels.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun animateLogoOffsetY(logoOffsetY: Animatable<Float, AnimationVector1D>, cinemaEase: CubicBezierEasing) {
    logoOffsetY.animateTo(0f, animationSpec = tween(600, easing = cinemaEase))
}
