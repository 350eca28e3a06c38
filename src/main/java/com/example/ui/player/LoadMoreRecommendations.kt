/*
 * Makes the same repository call as loadRecommendations, but the caller's nextPage replaces the
 * literal 1; the id is read from activeMedia when called.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState
import com.example.data.RustBoxRepository
import com.example.model.MediaItem

internal suspend fun loadMoreRecommendations(
    nextPage: Int,
    activeMedia: MutableState<MediaItem>
): List<MediaItem> =
    RustBoxRepository.getRecommendationsAsync(
        activeMedia.value.id,
        15,
        nextPage
    )
