/*
 * Holds one movie's display fields; by default there is no CAM badge and the quality tag is
 * "1080P".
 */
package com.example.ui.home

data class MovieDualPreviewItem(val id: String, val title: String, val subtitle: String, val posterUrl: String, val videoPreviewUrl: String, val yearCountryGenre: String, val hasCamBadge: Boolean = false, val qualityTag: String = "1080P")
