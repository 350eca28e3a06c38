/*
 * Immutable value pairing a title id and title with a label, lang and isCurrent flag.
 */
package com.example.data.api

data class DubOption(
    val titleId: String,
    val title: String,
    val label: String,
    val lang: String,
    val isCurrent: Boolean
)
