/*
 * Closed set of three media kinds; MediaItem defaults to MOVIE.
 */
package com.example.model

enum class MediaType { MOVIE, TV_SERIES, ANIME }
