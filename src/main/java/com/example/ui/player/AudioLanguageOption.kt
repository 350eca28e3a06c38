/*
 * Describes one selectable audio track by id and label, and isDubbed defaults to false.
 */
package com.example.ui.player

data class AudioLanguageOption(
    val id: String,
    val label: String,
    val isDubbed: Boolean = false
)
