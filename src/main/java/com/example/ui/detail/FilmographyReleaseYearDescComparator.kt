/*
 * Orders filmography items by release year, newest first.
 */
package com.example.ui.detail

import com.example.data.api.FilmographyItem

class FilmographyReleaseYearDescComparator<T> : Comparator<FilmographyItem> {
    /**
     * Passing b before a reverses ascending order, so 2020 precedes 2015.
     */
    override fun compare(a: FilmographyItem, b: FilmographyItem) =
        compareValues(b.releaseYear, a.releaseYear)
}
