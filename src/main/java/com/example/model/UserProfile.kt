package com.example.model

// Profile of the local user, held by RustBoxRepository; new comments carry its name and avatar.
data class UserProfile(
    val username: String = "You",
    val avatarUrl: String = ""
)
