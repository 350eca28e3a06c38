/*
 * Gives a sort a newest-first order for watch history entries.
 */
package com.example.data

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders watch history entries newest first.
class DeviceUserManagerGetWatchHistoryComparator<T> : Comparator<Any> {
    /**
     * The timestamps are swapped so that the order is reversed, and a wrong argument type fails
     * the cast.
     */
    override fun compare(left: Any, right: Any): Int = compareValues((right as WatchHistoryEntry).timestamp, (left as WatchHistoryEntry).timestamp)
}
