/*
 * Marks a press as active while the pointer is down: the flag is set on press and cleared once the
 * press is released or cancelled.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private suspend fun PressGestureScope.handlePress(isPressed: MutableState<Boolean>, offset: Offset) {
    isPressed.value = true
    tryAwaitRelease()
    isPressed.value = false
}
