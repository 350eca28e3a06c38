/*
 * Holds the media items for each home-screen row as one immutable value. Every row defaults to an
 * empty list, so a partly loaded instance can be built with named arguments, and copy() can
 * replace single rows.
 */
package com.example.data.api

import com.example.model.MediaItem

/**
 * Data-class equality compares all sixteen lists element by element.
 */
data class HomeData(
    val spotlight: List<MediaItem> = emptyList(),
    val trending: List<MediaItem> = emptyList(),
    val bollywood: List<MediaItem> = emptyList(),
    val punjabi: List<MediaItem> = emptyList(),
    val hollywood: List<MediaItem> = emptyList(),
    val southIndian: List<MediaItem> = emptyList(),
    val topSeries: List<MediaItem> = emptyList(),
    val newReleases: List<MediaItem> = emptyList(),
    val cinema: List<MediaItem> = emptyList(),
    val topRated: List<MediaItem> = emptyList(),
    val westernTv: List<MediaItem> = emptyList(),
    val indianDrama: List<MediaItem> = emptyList(),
    val asianDrama: List<MediaItem> = emptyList(),
    val anime: List<MediaItem> = emptyList(),
    val turkishDrama: List<MediaItem> = emptyList(),
    val recommended: List<MediaItem> = emptyList()
)
