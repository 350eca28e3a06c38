/*
 * Display data for one movie card: images, title, badges and layout flags.
 */
package com.example.model

/**
 * Defaults give a portrait card with Hindi and VIP badges and no progress.
 */
data class MovieCardData(
    val id: String,
    val title: String,
    val posterUrl: String,
    val bannerUrl: String = "",
    val languageBadge: String? = "Hindi",
    val hasVipBadge: Boolean = true,
    val rankWatermark: Int? = null,
    val subtitle: String? = null,
    val hasPlayButton: Boolean = false,
    val isFolderShaped: Boolean = false,
    val isLandscape: Boolean = false,
    val progressFraction: Float? = null
)
