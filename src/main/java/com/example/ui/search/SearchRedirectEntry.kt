package com.example.ui.search

// ==========================================
// Search Redirect Mapping Layer
// ==========================================

data class SearchRedirectEntry(
    val id: String,
    val title: String,
    val collectionId: String,
    val posterUrl: String,
    val keywords: List<String>,
    val aliases: List<String> = emptyList()
)
