/*
 * Ignores the chip it is given and always returns null.
 */
package com.example.ui.search

private object SearchMovieChipKeyDefault : Function1<MovieSeriesChip, Void?> {
    override fun invoke(index: MovieSeriesChip): Void? {
        return null
    }
}
