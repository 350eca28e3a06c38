package com.example.data

/**
 * Quality tier limits for content streaming access.
 */
data class StreamingConfig(
    val freeMaxQuality: String = "480P",
    val premiumMaxQuality: String = "1080P",
    val vipMaxQuality: String = "4K",
    val defaultQuality: String = "Auto",
    val allowedQualities: List<String> = listOf("480P", "720P", "1080P", "4K")
)
