/*
 * Immutable value pairing a title and subtitle with an image URL string.
 */
package com.example.ui.ai

data class SampleScene(
    val title: String,
    val subtitle: String,
    val imageUrl: String
)
