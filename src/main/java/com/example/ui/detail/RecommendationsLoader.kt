package com.example.ui.detail

import androidx.compose.runtime.MutableState
import com.example.data.RustBoxRepository
import com.example.model.MediaItem

class RecommendationsLoader(
    private val isLoadingRecommendations: MutableState<Boolean>,
    private val recommendationsError: MutableState<Boolean>,
    private val activeMedia: MutableState<MediaItem>,
    private val asyncRecommendations: MutableState<List<MediaItem>>
) {
    suspend fun load() {
        isLoadingRecommendations.value = true
        recommendationsError.value = false
        try {
            val recommendations = RustBoxRepository.getRecommendationsAsync(
                activeMedia.value.id, 18
            )
            // An empty result keeps the previous list instead of clearing it.
            if (recommendations.isNotEmpty() == true) {
                asyncRecommendations.value = recommendations
            }
        } catch (_: Exception) {
            recommendationsError.value = true
        } finally {
            // This runs on success and on any exception, so the loading flag never stays set.
            isLoadingRecommendations.value = false
        }
    }
}
