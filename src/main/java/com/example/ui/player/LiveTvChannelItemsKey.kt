package com.example.ui.player

/** Maps a list index to the key of the channel item at that index. */
private class LiveTvChannelItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * items[index] throws IndexOutOfBoundsException outside the captured list, so the list must be
     * the one the item count came from.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
