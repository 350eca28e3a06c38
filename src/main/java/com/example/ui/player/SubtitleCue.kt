/*
 * Holds one subtitle's text with its start and end times in seconds.
 */
package com.example.ui.player

internal data class SubtitleCue(
    val startSeconds: Float,
    val endSeconds: Float,
    val text: String
)
