/*
 * Links a related person by id, name and profile URL; the role defaults to "Actor".
 */
package com.example.data.api

data class RelatedCelebrityItem(
    val id: String,
    val name: String,
    val profileUrl: String,
    val role: String = "Actor"
)
