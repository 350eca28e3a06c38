package com.example.ui.home

import androidx.compose.ui.graphics.Color

// Category tile definition
data class CategoryTileItem(
    val label       : String,
    val bgUrl       : String,
    val tintColor   : Color,
    val category    : String,
    val genre       : String = "All",
    val language    : String = "All",
    val country     : String = "All",
    val isFilterIcon: Boolean = false,
)
