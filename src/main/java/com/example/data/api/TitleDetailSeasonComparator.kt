/*
 * Orders seasons by ascending seasonNumber through compareValues.
 */
package com.example.data.api

import com.example.model.Season

internal class TitleDetailSeasonComparator : Comparator<Season> {
    override fun compare(o1: Season, o2: Season): Int {
        return compareValues(o1.seasonNumber, o2.seasonNumber)
    }
}
