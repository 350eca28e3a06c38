/*
 * Holds one live channel's name, country, flag, language, logo and stream URLs, plus defaulted
 * top-pick flag and ticker text.
 */
package com.example.ui.home

data class LiveChannelItem(
    val id: String,
    val name: String,
    val country: String,
    val flag: String,
    val langCode: String,
    val isTopPick: Boolean = false,
    val logoUrl: String,
    val streamVideoUrl: String,
    val breakingNews: String = "Breaking News • Live Broadcast"
)
