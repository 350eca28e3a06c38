package com.example.model

// A subtitle file that comes with an episode: its label and where to fetch it.
data class EpisodeSubtitle(
    val label: String,
    val url: String
)
