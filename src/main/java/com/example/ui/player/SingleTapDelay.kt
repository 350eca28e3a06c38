package com.example.ui.player

import kotlinx.coroutines.delay

/**
 * Waits 260 ms, then fires [onSingleTap].
 */
internal suspend fun singleTapDelay(onSingleTap: () -> Unit) {
    // If the coroutine is cancelled during the delay, onSingleTap never runs.
    delay(260L)
    onSingleTap()
}
