/*
 * Springs the logo's scale to 1 with no fixed duration, and damping 0.68 is below 1, so it
 * overshoots slightly before settling.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun animateLogoScale(logoScale: Animatable<Float, AnimationVector1D>) {
    logoScale.animateTo(
        targetValue = 1f,
        animationSpec = spring(dampingRatio = 0.68f, stiffness = 200f)
    )
}
