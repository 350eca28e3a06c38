package com.example.ui.home

import androidx.compose.ui.graphics.Color

/**
 * One box-office entry; bannerBgGradient lists the banner's background gradient colors. The
 * ranked lists also give its rank and its takings as shown.
 */
data class BoxOfficeItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val posterUrl: String,
    val bannerBgGradient: List<Color>,
    val rank: Int = 0,
    val amount: String = ""
)
