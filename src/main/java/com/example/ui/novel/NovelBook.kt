/*
 * Holds one novel's details as an immutable value, and isHot is false when the caller omits it.
 */
package com.example.ui.novel

data class NovelBook(
    val id: String,
    val title: String,
    val author: String,
    val coverUrl: String,
    val rating: Double,
    val chaptersCount: Int,
    val genre: String,
    val status: String,
    val synopsis: String,
    val isHot: Boolean = false
)
