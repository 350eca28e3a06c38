package com.example.data.api

// ==================== YouTube Cricket Videos ====================

data class YoutubeCricketVideo(
    val id: String,                    // YouTube video ID
    val title: String,
    val description: String = "",
    val thumbnailUrl: String = "",
    val channelName: String = "",
    val publishedAt: String = "",
    val durationSeconds: Int = 0,
    val primaryCategory: String = "Highlights",
    val teams: String = "",
    val tournament: String = "",
    val countryCode: String = ""
)
