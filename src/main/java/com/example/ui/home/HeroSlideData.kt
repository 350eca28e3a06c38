/*
 * Holds the fixed values for one home-screen hero slide: display text, image URLs, an optional
 * MediaItem, a tint Color, and marketing and action fields.
 */
package com.example.ui.home

import androidx.compose.ui.graphics.Color
import com.example.model.MediaItem
import com.example.model.MediaType
import com.example.ui.theme.brandPrimary

/**
 * Only mediaId, title and backdropUrl must be given, since every other field has a default; the
 * data class's equality and copy cover all sixteen fields.
 */
data class HeroSlideData(
    val mediaId: String,
    val title: String,
    val backdropUrl: String,
    val cursiveTitle1: String = "",
    val cursiveTitle2: String = "",
    val widgetPoster: String = "",
    val widgetTitle: String = "",
    val widgetSubtitle: String = "",
    val releaseYear: Int = 2026,
    val genre: String = "Action",
    val mediaType: MediaType = MediaType.MOVIE,
    val dominantTint: Color = brandPrimary,
    val mediaItem: MediaItem? = null,
    val isMarketingSlide: Boolean = false,
    val actionType: String = "NONE",
    val actionTarget: String = ""
)
