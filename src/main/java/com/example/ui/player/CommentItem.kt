/*
 * Holds one comment as an immutable value, where isLiked and isVip default to false when omitted.
 */
package com.example.ui.player

data class CommentItem(
    val id: String,
    val userName: String,
    val userAvatar: String,
    val timeAgo: String,
    val comment: String,
    val likes: Int,
    val isLiked: Boolean = false,
    val isVip: Boolean = false
)
