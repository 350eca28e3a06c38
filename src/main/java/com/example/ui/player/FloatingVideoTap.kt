/*
 * Toggles isExpandedSize on a double tap and showControls on a single tap of the floating video.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.handleFloatingVideoTap(isExpandedSize: MutableState<Boolean>, showControls: MutableState<Boolean>) {
    // Because onDoubleTap is set, a single tap is reported only after the double-tap timeout
    // passes.
    detectTapGestures(
        onDoubleTap = { isExpandedSize.value = !isExpandedSize.value },
        onTap = { showControls.value = !showControls.value },
    )
}
