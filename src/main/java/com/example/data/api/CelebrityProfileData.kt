/*
 * Immutable bundle of a person's name, roles, photo, credited titles and related people.
 */
package com.example.data.api

data class CelebrityProfileData(
    val name: String,
    val roles: String,
    val photoUrl: String,
    val filmography: List<FilmographyItem>,
    val relatedCelebrities: List<RelatedCelebrityItem>
)
