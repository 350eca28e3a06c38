/*
 * Holds one channel's display fields plus a mutable joined flag.
 */
package com.example.ui.profile

data class ChannelItem(
    val name: String,
    val members: String,
    val tags: String,
    val avatarUrl: String,
    var isJoined: Boolean = false
)
