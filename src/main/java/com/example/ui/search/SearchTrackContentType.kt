/*
 * Adapts a per-track content-type function to index form via the track at items[index].
 */
package com.example.ui.search

private class SearchTrackContentType(
    private val contentType: Function1<MusicTrack, Any?>,
    private val items: List<MusicTrack>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
