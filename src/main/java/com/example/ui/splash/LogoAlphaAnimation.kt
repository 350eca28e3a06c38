/*
 * Fades the logo fully in over 420 ms with ease-out cubic, and the call suspends until the fade
 * finishes.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween

suspend fun animateLogoAlpha(logoAlpha: Animatable<Float, AnimationVector1D>) {
    logoAlpha.animateTo(1f, animationSpec = tween(420, easing = EaseOutCubic))
}
