/*
 * Lists the three discovery tabs, each with its display name.
 */
package com.example.ui.search

enum class DiscoveryTab(val displayName: String) {
    HOT_MOVIES("Latest Movies"),
    HOT_SERIES("Latest Series"),
    HOT_ANIME("Latest Anime"),
}
