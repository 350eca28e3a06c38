/*
 * One playable stream choice by URL and quality; format defaults to mp4, and size may be null.
 */
package com.example.data.api

data class StreamOption(
    val url: String,
    val quality: String,
    val format: String = "mp4",
    val size: String? = null
)
