package com.example.model

// CastMember — Movie cast/crew data model

data class CastMember(
    val name: String, // Actor name
    val character: String, // Character name
    val avatarUrl: String // Photo URL
)
