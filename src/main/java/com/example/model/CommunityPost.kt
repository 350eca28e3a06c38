package com.example.model

// CommunityPost — Movie community forum post data model
// Movie fan interaction platform, supports likes, comments, polls

data class CommunityPost(
    val id: String,
    val author: String, // Author name
    val authorAvatar: String, // Author avatar
    val authorBadge: String = "VIP",
    val timeAgo: String, // Posted time
    val title: String, // Post title
    val content: String, // Post body content
    val movieTag: String? = null, // Movie tag
    val moviePoster: String? = null, // Movie poster URL
    val likes: Int, // Like count
    val isLiked: Boolean = false, // Whether current user liked
    val commentCount: Int = 0, // Comment count
    val comments: List<CommunityComment> = emptyList(), // Comment list
    val pollOptions: List<PollOption>? = null // Poll options
)
