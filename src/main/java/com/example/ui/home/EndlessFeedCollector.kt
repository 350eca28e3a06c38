/*
 * Watches a boolean stream and asks for more endless-feed items on each true value, using the
 * shared scope and media list.
 */
package com.example.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.model.MediaItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class EndlessFeedCollector(
    private val isEndlessLoading: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val liveAllMedia: State<List<MediaItem>>,
    private val endlessForYouFeed: MutableState<List<MediaItem>>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False values, and any emitted while the loading flag is set, start nothing.
        if (value && !isEndlessLoading.value) {
            loadMoreForYou(coroutineScope, isEndlessLoading, liveAllMedia, endlessForYouFeed)
        }
    }
}
