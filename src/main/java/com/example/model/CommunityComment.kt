package com.example.model

// CommunityComment — Movie community forum comment data

data class CommunityComment(
    val id: String,
    val author: String,
    val authorAvatar: String,
    val content: String,
    val timeAgo: String,
    val likes: Int = 0,
)
