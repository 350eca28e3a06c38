@file:JvmName("PlayerScreenKt")

package com.example.ui.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.model.Episode
import com.example.model.MediaItem

// Small helpers that read values from, and write values to, Compose state holders used by the player screen.

private fun readTitle(state: State<String>): String =
    state.value

/**
 * A read made during composition subscribes that scope, so a later write to the same holder
 * recomposes it. A read made outside composition only returns the current value.
 */
private fun readSubtitle(state: State<String>): String =
    state.value

private fun readLabels(state: State<Map<String, String>>): Map<String, String> =
    state.value

private fun readAudioOptions(state: State<List<AudioLanguageOption>>): List<AudioLanguageOption> =
    state.value

private fun readLanguage(state: State<String>): String =
    state.value

private fun readSubtitleOptions(state: State<List<SubtitleOption>>): List<SubtitleOption> =
    state.value

private fun readSelectedSubtitle(state: State<SubtitleOption>): SubtitleOption =
    state.value

private fun readIsPlaying(state: State<Boolean>): Boolean =
    state.value

private fun readIsBuffering(state: State<Boolean>): Boolean =
    state.value

private fun readMessage(state: State<String>): String =
    state.value

private fun readProgress(state: State<Float>): Float =
    state.value

private fun readIsControlsVisible(state: State<Boolean>): Boolean =
    state.value

private fun readDurationMs(state: State<Long>): Long =
    state.value

private fun readErrorText(state: State<String>): String =
    state.value

private fun writeText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * floatValue stores the primitive directly. Assigning value on a MutableFloatState would box every
 * update, which adds up for progress that changes often.
 */
private fun writeProgress(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

/**
 * The Int writers all have the same body. The name only marks which holder the caller passes.
 */
private fun writeIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Unlike the numeric writers, this one takes a generic MutableState, so the Boolean is stored
 * boxed.
 */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun writeCount(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writePosition(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun writeDuration(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun writeMediaItem(state: MutableState<MediaItem>, value: MediaItem) {
    state.value = value
}

private fun writeOffset(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeVolume(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun readSelectedIds(state: State<Set<String>>): Set<String> =
    state.value

private fun writeMediaItems(state: MutableState<List<MediaItem>>, value: List<MediaItem>) {
    state.value = value
}

private fun writeTrackIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeSelectedIndex(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeEpisode(state: MutableState<Episode>, value: Episode) {
    state.value = value
}

private fun writeLabel(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeSpeed(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeBrightness(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun readIsLoading(state: State<Boolean>): Boolean =
    state.value

/**
 * Accepts any State<Int>, including a MutableIntState, but reading through value boxes the Int.
 */
private fun readRetryCount(state: State<Int>): Int =
    state.value
