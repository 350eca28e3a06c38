package com.example.ui.player

import android.app.Activity
import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.data.DeviceUserManager

// Applies a brightness drag: stores the clamped value and pushes it to the window.
internal fun adjustBrightness(
    activity: Activity?,
    brightness: MutableFloatState,
    hintShown: MutableState<Boolean>,
    firstCount: MutableLongState,
    delta: Float
) {
    // The result stays within 0.01..1, so a drag of -0.1 from 0.05 gives 0.01, not a negative
    // value.
    val value = (brightness.floatValue + delta).coerceIn(0.01f, 1f)
    brightness.floatValue = value
    // With no activity, the value is still stored but the screen brightness is not changed.
    activity?.window?.run {
        // The window's attributes are copied, changed and assigned back, because editing the copy
        // alone does not change the window's brightness.
        val params = activity.window?.attributes
        params?.screenBrightness = value
        attributes = params
    }
    hintShown.value = true
    firstCount.longValue = firstCount.longValue + 1L
}

internal fun adjustVolumeDrag(delta: Float) {
    RustBoxPlayerManager.adjustVolume(delta)
}

internal fun countTaps(
    firstCount: MutableLongState,
    secondCount: MutableLongState
) {
    firstCount.longValue = firstCount.longValue + 1L
    secondCount.longValue = secondCount.longValue + 1L
}

@Composable
internal fun AnimatedVisibilityScope.DoubleTapIndicator(playingState: MutableState<Boolean>) {
    Box(
        modifier = Modifier
            .size(68.dp)
            .clip(CircleShape)
            .background(Color(0x99000000))
            .semantics {
                // The label and the icon below read the same state, so they always change
                // together.
                contentDescription = if (playingState.value) "Double tap to play" else "Double tap to pause"
            },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = if (playingState.value) PlayerIcons.Play else PlayerIcons.Pause,
            contentDescription = null,
            modifier = Modifier.size(34.dp),
            tint = Color.White
        )
    }
}

internal fun dismissGestureHint(context: Context, hintShown: MutableState<Boolean>) {
    hintShown.value = false
    // The hint is hidden at once, and the seen flag is saved as well.
    DeviceUserManager.setSeenPlayerGesturesHint(context, true)
}

internal fun retryPlaybackFromError(context: Context) {
    RustBoxPlayerManager.retryPlayback(context)
}
