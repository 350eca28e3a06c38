/*
 * Index-based key lookup that reads the track at the index and applies the key function.
 */
package com.example.ui.search

private class SearchTrackKey(
    private val key: Function1<MusicTrack, Any>,
    private val items: List<MusicTrack>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
