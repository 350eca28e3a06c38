package com.example.ui.search

import com.example.model.MediaItem

/**
 * 人物条目
 */
data class SearchPerson(
    val id: String,
    val name: String,
    val avatarUrl: String = "",
    val role: String = "Actor",
    val worksCount: Int = 1,
    val works: List<MediaItem> = emptyList()
)
