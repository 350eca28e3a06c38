/*
 * Holds the player's fixed option lists: one original audio track, no subtitles, four resolutions
 * from 1080p down, and six playback speeds.
 */
package com.example.ui.player

object PlayerConstants {
    val defaultLanguages = listOf(
        AudioLanguageOption("orig", "Original Audio")
    )

    val defaultSubtitles = emptyList<SubtitleOption>()

    /**
     * Only 1080p passes true as the fourth argument, and only 720p passes a fifth argument.
     */
    val resolutionOptions = listOf(
        PlayResolutionOption("1080p", "1080P", "Ultra HD", true),
        PlayResolutionOption("720p", "720P", "HD", false, true),
        PlayResolutionOption("480p", "480P", "Standard", false),
        PlayResolutionOption("360p", "360P", "Data Saver", false)
    )

    val speedOptions = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
}
