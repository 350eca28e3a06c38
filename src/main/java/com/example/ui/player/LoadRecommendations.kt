/*
 * Reads the id of whatever activeMedia holds at call time and requests recommendations with the
 * fixed arguments 15 and 1.
 */
package com.example.ui.player

import androidx.compose.runtime.MutableState
import com.example.data.RustBoxRepository
import com.example.model.MediaItem

internal suspend fun loadRecommendations(
    activeMedia: MutableState<MediaItem>
): List<MediaItem> =
    RustBoxRepository.getRecommendationsAsync(
        activeMedia.value.id,
        15,
        1
    )
