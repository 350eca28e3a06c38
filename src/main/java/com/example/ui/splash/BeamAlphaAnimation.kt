/*
 * Fades the beam's alpha to 0.95 over 350 ms with ease-out cubic, suspending the caller until the
 * fade ends.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween

suspend fun animateBeamAlpha(beamAlpha: Animatable<Float, AnimationVector1D>) {
    beamAlpha.animateTo(0.95f, animationSpec = tween(350, easing = EaseOutCubic))
}
