/*
 * Sends a content request through the repository and writes the outcome into Compose state owned
 * by the caller, showing the same toast whether the call succeeds or fails.
 */
package com.example.ui.detail

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.data.RustBoxRepository

internal suspend fun requestComingSoon(
    context: Context,
    subjectId: String,
    title: String,
    posterUrl: String,
    category: String,
    isRequested: MutableState<Boolean>,
    requestCount: MutableIntState,
    isSubmitting: MutableState<Boolean>
) {
    try {
        val result = RustBoxRepository.requestContent(context, subjectId, title, posterUrl, category)
        val isActive = result.first
        val newCount = result.second
        isRequested.value = true
        // The count comes from the second value of the repository's result, so a returned 7
        // replaces the current value.
        requestCount.intValue = newCount
        Toast.makeText(context, "Request received! We will find it for you asap:)", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // On failure the request is still shown as received and the count bumped locally
        isRequested.value = true
        requestCount.intValue += 1
        Toast.makeText(context, "Request received! We will find it for you asap:)", Toast.LENGTH_SHORT).show()
    } finally {
        // Runs after success or any caught failure, so the submitting flag is always cleared.
        isSubmitting.value = false
    }
}
