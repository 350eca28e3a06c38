/*
 * Sorts movie requests by descending timestamp when handed to a sort.
 */
package com.example.data

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders movie requests newest first.
class DeviceUserManagerGetMovieRequestsComparator<T> : Comparator<Any> {
    /**
     * Both arguments are cast to MovieRequestEntry, and other types throw ClassCastException.
     */
    override fun compare(left: Any, right: Any): Int = compareValues((right as MovieRequestEntry).timestamp, (left as MovieRequestEntry).timestamp)
}
