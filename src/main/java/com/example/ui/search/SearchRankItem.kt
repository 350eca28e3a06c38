package com.example.ui.search

import com.example.model.MediaItem

/**
 * 搜索热榜数据模型
 */
data class SearchRankItem(
    val id: String,
    val title: String,
    val rank: Int,
    val posterUrl: String,
    val category: String,
    val year: Int,
    val country: String,
    val tags: List<String>,
    val score: Double,
    val heat: String,
    val isVip: Boolean = false,
    val mediaItemRef: MediaItem? = null
)
