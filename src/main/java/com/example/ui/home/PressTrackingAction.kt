package com.example.ui.home

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Keeps the pressed flag set while the pointer is held down. */
class PressTrackingAction(val isPressed: MutableState<Boolean>) {
    suspend operator fun invoke(scope: PressGestureScope, offset: Offset) {
        isPressed.value = true
        // Returns on release or on gesture cancellation alike, so the flag clears either way.
        scope.tryAwaitRelease()
        isPressed.value = false
    }
}
