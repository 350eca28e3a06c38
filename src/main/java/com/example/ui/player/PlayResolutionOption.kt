/*
 * Describes one selectable playback resolution, whose note and flags default to empty and false.
 */
package com.example.ui.player

data class PlayResolutionOption(
    val id: String,
    val resolutionLabel: String,
    val note: String = "",
    val isVip: Boolean = false,
    val isDefault: Boolean = false,
)
