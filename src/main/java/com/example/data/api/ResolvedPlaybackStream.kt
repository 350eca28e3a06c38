/*
 * Describes a resolved playback stream; only url, isDirectVideo and serverName are required,
 * httpStatus defaults to 200, and errorMessage stays null unless set.
 */
package com.example.data.api

data class ResolvedPlaybackStream(
    val url: String,
    val isDirectVideo: Boolean,
    val serverName: String,
    val initialQuality: String = "360P",
    val availableQualities: Map<String, String> = emptyMap(),
    val httpStatus: Int = 200,
    val resolverTimeMs: Long = 0,
    val headers: Map<String, String> = emptyMap(),
    val resolvedSeason: Int = 0,
    val resolvedEpisode: Int = 0,
    val errorMessage: String? = null
)
