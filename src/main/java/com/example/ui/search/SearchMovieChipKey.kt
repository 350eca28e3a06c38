/*
 * Turns a per-chip key function into an index-based one via the chip at that index.
 */
package com.example.ui.search

private class SearchMovieChipKey(
    private val key: Function1<MovieSeriesChip, Any>,
    private val items: Array<MovieSeriesChip>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
