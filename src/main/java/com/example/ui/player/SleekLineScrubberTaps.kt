/*
 * Seeks to the tapped fraction of the width times totalSafe, so x=300 on 600 px with 10000 gives
 * 5000.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectSeekTaps(
    onSeekChange: (Float) -> Unit,
    totalSafe: Float,
) {
    detectTapGestures { tapOffset ->
        onSeekChange(
            ((tapOffset.x / size.width).coerceIn(0f, 1f)) * totalSafe,
        )
    }
}
