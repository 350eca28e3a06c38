package com.example.ui.home

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Extracts the ambient color of the current hero image and stores it in
 * [targetAmbientColor]. Does nothing when there is no image URL.
 */
internal suspend fun updateHeroAmbientColor(
    currentHeroImageUrl: String?,
    context: Context,
    targetAmbientColor: MutableState<Color>
) {
    // Null, empty or whitespace-only URLs leave the previous ambient color in place.
    if (currentHeroImageUrl != null && !currentHeroImageUrl.isBlank()) {
        val color = extractHeroAmbientColor(context, currentHeroImageUrl)
        targetAmbientColor.value = color
    }
}
