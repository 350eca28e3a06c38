/*
 * Carries the stream options for one season and episode of a title, plus a nullable best pick.
 */
package com.example.data.api

data class StreamResult(
    val titleId: String,
    val title: String,
    val season: Int,
    val episode: Int,
    val streams: List<StreamOption>,
    val bestStream: StreamOption?
)
