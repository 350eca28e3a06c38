/*
 * Loads subtitle cues for the chosen option and installs them in the shared player state,
 * optionally announcing the outcome with a toast.
 */
package com.example.ui.player

import com.example.data.api.RustBoxApiClient

internal suspend fun fetchAndApplySubtitleTrack(option: SubtitleOption, currentSession: String, showToast: Boolean) {
    RustBoxPlayerManager.isLoadingSubtitles.value = true
    val normalizedCues = RustBoxApiClient.fetchSubtitleCues(option)
    
    // Ignore the result if another playback session started meanwhile
    if (RustBoxPlayerManager.playbackSessionId.value != currentSession) return
    
    RustBoxPlayerManager.isLoadingSubtitles.value = false
    if (normalizedCues.isNotEmpty()) {
        RustBoxPlayerManager.activeSubtitleCues = normalizedCues
        // Checking against the current position lets a cue that covers this moment show at once.
        RustBoxPlayerManager.evaluateActiveSubtitleCue(RustBoxPlayerManager.currentPositionSeconds.value)
        if (showToast) {
            RustBoxPlayerManager.inPlayerToast.value = "Subtitles: ${option.displayLabel}"
        }
    } else {
        // An empty result clears any earlier cues and on-screen text, so text from a previous
        // track does not stay visible.
        RustBoxPlayerManager.activeSubtitleCues = emptyList()
        RustBoxPlayerManager.currentSubtitleCueText.value = ""
        if (showToast) {
            RustBoxPlayerManager.inPlayerToast.value = "Subtitle track empty"
        }
    }
}
