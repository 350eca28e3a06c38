/*
 * Immutable universe entry; colorLong and verifiedEntries have defaults, the latter empty.
 */
package com.example.ui.home

data class UniverseItem(
    val id: String,
    val title: String,
    val group: String,
    val query: String,
    val colorLong: Long = 0xFF1E293BL,
    val verifiedEntries: List<TmdbVerifiedEntry> = emptyList(),
)
