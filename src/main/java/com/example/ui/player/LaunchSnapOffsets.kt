/*
 * Starts the X and Y snap animations as two coroutines in scope so they run at the same time,
 * returning immediately without suspending.
 */
package com.example.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("unused")
fun launchSnapOffsets(
    scope: CoroutineScope,
    offsetX: Animatable<Float, AnimationVector1D>,
    snapX: Float,
    offsetY: Animatable<Float, AnimationVector1D>,
    snapY: Float,
) {
    scope.launch { animateSnapX(offsetX, snapX) }
    scope.launch { animateSnapY(offsetY, snapY) }
}
