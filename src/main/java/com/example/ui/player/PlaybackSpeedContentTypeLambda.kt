/*
 * Maps a list index to the content type computed for that item.
 */
package com.example.ui.player

internal class PlaybackSpeedContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
