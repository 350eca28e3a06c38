/*
 * Stretches the beam's horizontal scale to 1.0 over 650 ms along the caller's easing curve,
 * suspending until it finishes or is cancelled.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween

suspend fun animateBeamScaleX(beamScaleX: Animatable<Float, AnimationVector1D>, cinemaEase: CubicBezierEasing) {
    beamScaleX.animateTo(1.0f, animationSpec = tween(650, easing = cinemaEase))
}
