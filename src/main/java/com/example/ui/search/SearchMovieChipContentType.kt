/*
 * Adapts a per-chip content-type function to index form by reading items[index] first.
 */
package com.example.ui.search

private class SearchMovieChipContentType(
    private val contentType: Function1<MovieSeriesChip, Any?>,
    private val items: Array<MovieSeriesChip>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
