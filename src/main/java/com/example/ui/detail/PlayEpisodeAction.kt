/*
 * Closes the episode sheet and flags navigation to the player before handing the active title,
 * episode and dub language to onPlayClick. Those values are read when invoked, not when
 * constructed.
 */
package com.example.ui.detail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.model.Episode
import com.example.model.MediaItem

class PlayEpisodeAction(
    private val onPlayClick: (MediaItem, Episode, String) -> Unit,
    private val ep: Episode,
    private val showEpisodeBottomSheet: MutableState<Boolean>,
    private val isNavigatingToPlayer: MutableState<Boolean>,
    private val activeMedia: MutableState<MediaItem>,
    private val selectedDubLanguage: State<String>
) {
    operator fun invoke() {
        showEpisodeBottomSheet.value = false
        isNavigatingToPlayer.value = true
        onPlayClick(activeMedia.value, ep, selectedDubLanguage.value)
    }
}
