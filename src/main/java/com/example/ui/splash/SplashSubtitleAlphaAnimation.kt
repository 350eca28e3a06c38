/*
 * Fades the subtitle in to full opacity over 450 ms, suspending the caller until complete.
 */
package com.example.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween

suspend fun splashSubtitleAlphaAnimation(
    subtitleAlpha: Animatable<Float, AnimationVector1D>
) {
    // A target of 1f is fully opaque, and the start is whatever subtitleAlpha currently holds.
    subtitleAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 450, easing = EaseOutCubic)
    )
}
