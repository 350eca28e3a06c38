/*
 * Fades the title fully in over 500 ms with ease-out cubic, suspending the caller until the fade
 * ends.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween

suspend fun animateTitleAlpha(titleAlpha: Animatable<Float, AnimationVector1D>) {
    titleAlpha.animateTo(1f, animationSpec = tween(500, easing = EaseOutCubic))
}
