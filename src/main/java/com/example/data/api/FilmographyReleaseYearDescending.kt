package com.example.data.api

import java.util.Comparator

/** Orders filmography items by release year, newest first. */
class FilmographyReleaseYearDescending<T> : Comparator<T> {
    /**
     * Comparing b to a gives descending order; elements that are not FilmographyItem throw
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int = (b as FilmographyItem).releaseYear.compareTo((a as FilmographyItem).releaseYear)
}
