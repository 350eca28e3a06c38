/*
 * Maps a list index to that item's content type by passing items[index] to contentType.
 */
package com.example.ui.player

private class AudioItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
