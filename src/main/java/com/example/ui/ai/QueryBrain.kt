/*
 * Sends the current query text to the service and writes its answer, or a notice carrying the
 * failure message, into brainAnswer.
 */
package com.example.ui.ai

import androidx.compose.runtime.MutableState

import com.example.data.GeminiService

internal suspend fun queryBrain(
    queryText: MutableState<String>,
    brainAnswer: MutableState<String?>,
    isThinking: MutableState<Boolean>,
) {
    val resp =
            GeminiService.queryCinephileBrain(queryText.value)
    if (resp.isSuccess) {
        brainAnswer.value = resp.getOrNull()
    }
    val ex = resp.exceptionOrNull()
    if (ex != null) {
        brainAnswer.value =
                "Thinking Mode Response: " +
                        ex.message +
                        "\n\nPlease add your GEMINI_API_KEY in AI Studio Secrets."
    }
    // Cleared after either outcome; this function never sets the flag to true.
    isThinking.value = false
}
