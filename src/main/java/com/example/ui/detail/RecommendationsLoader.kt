package com.example.ui.detail

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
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
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            recommendationsError.value = true
        }
        // This runs on success and on any other exception, so the loading flag never stays set; a
        // cancelled load leaves it to the load that replaced it.
        isLoadingRecommendations.value = false
    }
}
