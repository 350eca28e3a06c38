/*
 * Waits 150 ms, then requests focus and silently ignores any failure.
 */
package com.example.ui.profile

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun requestFocusAfterDelay(focusRequester: FocusRequester) {
    delay(150)
    try { focusRequester.requestFocus() } catch (_: Exception) { }
}
