/*
 * A review with rating, date text, body and likes, which default to zero.
 */
package com.example.model

data class Review(
    val id: String,
    val author: String,
    val avatarUrl: String,
    val rating: Float,
    val date: String,
    val content: String,
    val likes: Int = 0
)
