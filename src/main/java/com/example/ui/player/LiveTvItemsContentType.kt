package com.example.ui.player

/** Maps a list index to the content type of the item at that index. */
private class LiveTvItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * items[index] throws IndexOutOfBoundsException outside the captured list, so the list must be
     * the one the item count came from.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
