/*
 * Resolves a collection id to a CollectionSpec from a fixed list of eleven known collections,
 * matched without regard to case. For any other id it builds a spec from the id's own text, so a
 * lookup never comes back empty. The object holds no mutable state, and getSpec only reads the
 * list.
 */
package com.example.ui.collection

/**
 * Every caller shares this single instance. The list is built once on first access and never
 * changed, so results for an id stay the same across calls.
 */
object CollectionCatalog {
    /**
     * The first case-insensitive match wins, so an entry listed earlier would shadow a later one
     * that differs only in casing. Genres may repeat, as ghibli and pixar both use animation.
     * Genres also need not follow the id: kdrama maps to k-drama here, while the fallback would
     * give kdrama. Fallback specs pass no description, so CollectionSpec must default it.
     */
    private val catalog: List<CollectionSpec> = listOf(
        CollectionSpec(id = "horror", title = "Horror & Thrillers", genre = "horror", description = "Spine-chilling horrors, supernatural mysteries and heart-pounding psychological thrillers."),
        CollectionSpec(id = "kdrama", title = "K-Drama Hits", genre = "k-drama", description = "Top rated Korean dramas, romantic melodramas and suspenseful series from Seoul."),
        CollectionSpec(id = "love_in_bloom", title = "Love in Bloom: The Romance of Youth", genre = "romance", description = "Captivating young love stories, academy rivalries, and heartfelt emotional journeys."),
        CollectionSpec(id = "marvel", title = "Marvel Cinematic Universe", genre = "hollywood", description = "Earth's mightiest heroes defend the cosmos in legendary superhero blockbusters."),
        CollectionSpec(id = "top250", title = "TOP 250", genre = "popular", description = "The highest-rated cinematic masterpieces and celebrated classics of all time."),
        CollectionSpec(id = "harry_potter", title = "Wizarding World", genre = "fantasy", description = "Step onto Platform 9 3/4 and experience the magic, spells and legendary wizarding adventures."),
        CollectionSpec(id = "star_wars", title = "Star Wars Universe", genre = "sci-fi", description = "In a galaxy far, far away, the eternal conflict between the Light and Dark side of the Force."),
        CollectionSpec(id = "fast_furious", title = "Fast & Furious Collection", genre = "action", description = "High-octane horsepower, daring international heists, and unbreakable family loyalty."),
        CollectionSpec(id = "lord_of_rings", title = "The Lord of the Rings", genre = "adventure", description = "One Ring to rule them all. An epic quest across Middle-earth to destroy the One Ring."),
        CollectionSpec(id = "ghibli", title = "Studio Ghibli", genre = "animation", description = "Handcrafted animation masterpieces filled with wonder, spirit worlds, and timeless charm."),
        CollectionSpec(id = "pixar", title = "Pixar Animation", genre = "animation", description = "Heartwarming animated adventures that inspire laughter, imagination, and tears across generations.")
    )

    /**
     * A catalog hit returns the stored spec with its own id casing, so "HARRY_POTTER" yields id
     * "harry_potter". A miss never fails. "space_opera" becomes title "Space Opera" and genre
     * "space opera", as the genre names of the feeds are spelled.
     */
    fun getSpec(id: String): CollectionSpec {
        // Unknown ids get a generated spec with a title-cased name
        return catalog.find { it.id.equals(id, ignoreCase = true) } ?: CollectionSpec(
            id = id,
            title = id.replace("_", " ").split(" ").joinToString(" ") { word ->
                word.replaceFirstChar { char -> char.uppercase() }
            },
            genre = id.replace("_", " ").lowercase()
        )
    }
}
