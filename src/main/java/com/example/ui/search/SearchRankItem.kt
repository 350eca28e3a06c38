package com.example.ui.search

import com.example.model.MediaItem

/**
 * 搜索热榜数据模型
 */
data class SearchRankItem(
    val id: String,
    val title: String,
    val rank: Int,
    val coverUrl: String,
    val type: String,
    val year: Int,
    val region: String,
    val genre: List<String>,
    val score: Double,
    val popularity: String,
    val isNew: Boolean = false,
    val mediaItemRef: MediaItem? = null
)
