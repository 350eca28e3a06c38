/*
 * Pointer handler for a player surface that sorts each press into a vertical drag, a long press or
 * a tap. Vertical drags in the centre band report height-normalized deltas: brightness on the left
 * half, volume on the right half. Long presses fire paired start and end callbacks. Taps are
 * matched into double taps through the caller-owned timestamp, x-position and job states. A lone
 * tap is reported only after a 320 ms delayed job runs without a second tap cancelling it.
 */
package com.example.ui.player

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The three mutable states and the scope come from the caller, so the first tap's time, x and
 * pending job are still visible when the next press arrives.
 */
internal suspend fun PointerInputScope.PlayerGestureDetector(
    topGuardPx: Float,
    bottomGuardPx: Float,
    verticalSlopPx: Float,
    onLongPressStart: () -> Unit,
    onBrightnessDelta: (Float) -> Unit,
    onVolumeDelta: (Float) -> Unit,
    onLongPressEnd: () -> Unit,
    onDragEnd: () -> Unit,
    isLandscape: Boolean,
    onDoubleTapPlayPause: () -> Unit,
    onDoubleTapSeek: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    lastTapTimestamp: MutableLongState,
    lastTapX: MutableFloatState,
    singleTapJob: MutableState<Job?>,
    onSingleTap: () -> Unit,
) {
    // Handles one press per outer iteration and never returns normally; it only stops when the
    // enclosing coroutine is cancelled.
    suspend fun AwaitPointerEventScope.gestureLoop() {
        while (true) {
            val down = awaitFirstDown(requireUnconsumed = true)
            val startX = down.position.x
            val startY = down.position.y
            val startTime = System.currentTimeMillis()
            // Example: with height 1000 and guards 100 and 150, a press counts as centre only when
            // y is in (100, 850).
            val isInCenterZone = startY > topGuardPx && startY < (size.height - bottomGuardPx)
            // Outside the centre zone both sides are false, and a drag cannot start there either.
            val isLeftSide = isInCenterZone && startX < (size.width * 0.50f)
            val isRightSide = isInCenterZone && startX >= (size.width * 0.50f)

            var isDragging = false
            var isLongPressing = false
            var lastY = startY

            try {
                while (true) {
                    val event = awaitPointerEvent()
                    // The gesture ends once the original pointer is gone or released
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (!change.pressed) {
                        break
                    }
                    val currentX = change.position.x
                    val currentY = change.position.y
                    val dx = currentX - startX
                    val dy = currentY - startY
                    val duration = System.currentTimeMillis() - startTime
                    val previousY = lastY
                    lastY = currentY

                    if (!isDragging && !isLongPressing) {
                        // A drag starts only when vertical travel passes the slop and is more than
                        // 1.5 times the horizontal travel. For example, dy=30 with dx=15 qualifies
                        // (30 > 22.5), but dx=25 does not. The triggering event reports no delta.
                        if (isInCenterZone && abs(dy) > verticalSlopPx && abs(dy) > abs(dx) * 1.5f) {
                            isDragging = true
                            change.consume()
                            continue
                        }
                        // The long-press time is checked only when an event arrives. The drag test
                        // runs first, so clear vertical movement wins over the long press.
                        if (duration > 450 && abs(dx) < 28f && abs(dy) < 28f) {
                            isLongPressing = true
                            (onLongPressStart)()
                            change.consume()
                            lastY = previousY
                            continue
                        }
                    } else if (isDragging) {
                        change.consume()
                        // Upward movement since the previous event, as a fraction of height: y
                        // going 600→550 on a 1000 px view gives +0.05, and downward moves give
                        // negative values.
                        val dragFactor = (previousY - currentY) / size.height
                        if (isLeftSide) {
                            (onBrightnessDelta)(dragFactor)
                        } else if (isRightSide) {
                            (onVolumeDelta)(dragFactor)
                        }
                        continue
                    } else if (isLongPressing) {
                        // A long press keeps consuming moves but reports nothing until release.
                        change.consume()
                    }
                    // Rolling lastY back keeps it at startY until a drag begins. The drag-start
                    // event keeps its update, so the first delta is measured from where the drag
                    // was recognised.
                    lastY = previousY
                }
            } finally {
                // Runs even when cancelled mid-gesture, so start and end callbacks stay paired.
                if (isLongPressing) {
                    (onLongPressEnd)()
                }
                if (isDragging) {
                    (onDragEnd)()
                }
            }

            if (!isDragging && !isLongPressing) {
                val tapDuration = System.currentTimeMillis() - startTime
                // Presses held 400 ms or longer are not taps, even if they never became a drag or
                // long press.
                if (tapDuration < 400) {
                    val currentTime = System.currentTimeMillis()
                    val timeSinceLast = currentTime - lastTapTimestamp.longValue
                    val distSinceLast = abs(startX - lastTapX.floatValue)

                    // Both times are tap ends, so the gap runs from the first tap's release to the
                    // second tap's release.
                    if (timeSinceLast < 320 && distSinceLast < 180f) {
                        singleTapJob.value?.cancel()
                        singleTapJob.value = null
                        // Zeroing the timestamp makes a third quick tap start a new pair instead
                        // of forming another double tap.
                        lastTapTimestamp.longValue = 0L

                        when {
                            !isLandscape -> (onDoubleTapPlayPause)()
                            else -> {
                                val screenWidth = size.width.toFloat()
                                // Example with width 1000: x < 280 passes false, x > 720 passes
                                // true, and anything between toggles play/pause.
                                val tapPositionFraction = startX / screenWidth
                                when {
                                    tapPositionFraction < 0.28f -> (onDoubleTapSeek)(false)
                                    tapPositionFraction > 0.72f -> (onDoubleTapSeek)(true)
                                    else -> (onDoubleTapPlayPause)()
                                }
                            }
                        }
                    } else {
                        lastTapTimestamp.longValue = currentTime
                        lastTapX.floatValue = startX
                        singleTapJob.value?.cancel()
                        // A second tap inside the 320 ms window cancels this job before
                        // onSingleTap runs.
                        singleTapJob.value = coroutineScope.launch {
                            delay(320)
                            (onSingleTap)()
                        }
                    }
                }
            }
        }
    }

    awaitPointerEventScope { gestureLoop() }
}
