/*
 * Decides whether an item is cooking or food content rather than a film, returning true at the
 * first hit in three stages: genre names, then the category, then phrase patterns in the title.
 * The MediaItem overload only maps its fields onto the string version and turns a null tag into an
 * empty category.
 */
package com.example.model

import java.util.Locale

fun isNonCinematicFoodContent(
    title: String,
    genres: List<String>,
    duration: String = "",
    category: String = ""
): Boolean {
    val blockedGenres = setOf(
        "recipe", "recipes", "cooking tutorial",
        "food preparation", "home cooking", "street food", "culinary", "drink",
        "dessert", "bake", "baking", "one-pot", "simple quick", "staple food",
        "meat", "stew"
    )

    // Genres are trimmed and lowercased before the lookup, so " Baking " matches, but only whole
    // genre names count, not substrings such as "baking show".
    if (genres.any { it.trim().lowercase(Locale.ROOT) in blockedGenres }) {
        return true
    }

    val normalizedCategory = category.trim().lowercase(Locale.ROOT)
    // An empty category, as from a null tag, matches none of these and falls through to the title
    // check.
    if (normalizedCategory in setOf("food", "cooking", "lifestyle")) {
        return true
    }

    val normalizedTitle = title.trim().lowercase(Locale.ROOT)
    val blockedTitlePhrases = listOf(
        Regex("\\brecipe(s)?\\b", RegexOption.IGNORE_CASE),
        Regex("\\bhow to (cook|make|bake|prepare|fry|grill|roast)\\b", RegexOption.IGNORE_CASE),
        Regex("\\b(easy|quick|tasty|delicious|healthy)\\s+(breakfast|lunch|dinner|meal|snack|dish|noodle|soup|salad|chicken|rice|food)\\b", RegexOption.IGNORE_CASE),
        Regex("\\b(minute|min)\\s+(noodle|recipe|dish|meal)\\b", RegexOption.IGNORE_CASE),
        Regex("\\bpost-workout\\b", RegexOption.IGNORE_CASE),
        Regex("\\bweight loss\\b", RegexOption.IGNORE_CASE),
        Regex("\\bmocktail(s)?\\b", RegexOption.IGNORE_CASE),
        Regex("\\bcornbread\\b", RegexOption.IGNORE_CASE),
        Regex("\\bvlog/a day in my life\\b", RegexOption.IGNORE_CASE),
        Regex("\\bbanchan\\b", RegexOption.IGNORE_CASE),
        Regex("\\bparfait\\b", RegexOption.IGNORE_CASE),
        Regex("\\bjuicing\\b", RegexOption.IGNORE_CASE),
        Regex("\\bside dish(es)?\\b", RegexOption.IGNORE_CASE),
        Regex("\\bunder five minutes\\b", RegexOption.IGNORE_CASE)
    )
    // A pattern may match anywhere in the title on word boundaries; for example "Easy Dinner
    // Ideas" hits the adjective-plus-meal pattern through "easy dinner".
    return blockedTitlePhrases.any { it.containsMatchIn(normalizedTitle) }
}

fun isNonCinematicFoodContent(item: MediaItem): Boolean {
    return isNonCinematicFoodContent(
        title = item.title,
        genres = item.genres,
        duration = item.duration,
        category = item.tag.orEmpty()
    )
}
