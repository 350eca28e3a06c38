/*
 * Immutable holder for a movie request in which only title must be given; every other field falls
 * back to a default.
 */
package com.example.data

/**
 * Each instance built without an id gets a fresh random UUID string and the current
 * epoch-millisecond timestamp.
 */
data class MovieRequestEntry(
    val id: String = java.util.UUID.randomUUID().toString(),
    val title: String,
    val releaseYear: String = "",
    val language: String = "Hindi / English",
    val notes: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val status: String = "Pending Review",
    val matchedMediaId: String? = null
)
