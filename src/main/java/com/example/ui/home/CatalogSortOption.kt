/*
 * Lists the catalog sort choices, each pairing a readable label with a short sort key string, and
 * the two getters below return those fields unchanged.
 */
package com.example.ui.home

enum class CatalogSortOption(
    val label: String,
    val sortKey: String,
) {
    NEWEST_FIRST(
        label = "Newest first",
        sortKey = "newest",
    ),
    OLDEST_FIRST(
        label = "Oldest first",
        sortKey = "oldest",
    ),
    YEAR_DESC(
        label = "Release year: descending",
        sortKey = "year_desc",
    ),
    YEAR_ASC(
        label = "Release year: ascending",
        sortKey = "year_asc",
    ),
    HIGHEST_RATED(
        label = "Highest rated",
        sortKey = "rating",
    ),
    RECENTLY_ADDED(
        label = "Recently added",
        sortKey = "recently_added",
    );

    /**
     * Returns sortKey as is, so HIGHEST_RATED yields "rating" rather than its enum name.
     */
    val apiSortValue: String
        get() = sortKey

    /** The label under the name the sort menus read. */
    val displayLabel: String
        get() = label
}
