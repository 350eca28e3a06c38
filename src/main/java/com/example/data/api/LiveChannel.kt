/*
 * Describes one live channel. The id, name, category and both URLs must be given; the rest default
 * to an empty country, "HD" quality, live, playable, non-API and no offline support.
 */
package com.example.data.api

data class LiveChannel(
    val id: String,
    val name: String,
    val category: String,
    val logoUrl: String,
    val streamUrl: String,
    val country: String = "",
    val countryCode: String = "",
    val quality: String = "HD",
    val isLive: Boolean = true,
    val playable: Boolean = true,
    val isApiContent: Boolean = false,
    val offlineSupported: Boolean = false
)
