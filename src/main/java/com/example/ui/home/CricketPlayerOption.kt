/*
 * Describes one selectable cricket stream, with quality defaulting to "1080p HD".
 */
package com.example.ui.home

data class CricketPlayerOption(
    val id: String,
    val title: String,
    val subtitle: String,
    val channelLabel: String,
    val streamUrl: String,
    val quality: String = "1080p HD"
)
