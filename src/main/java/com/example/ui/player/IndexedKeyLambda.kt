package com.example.ui.player

// Maps a list index to the key of the item at that index.
class IndexedKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * idx must lie within items; otherwise items[idx] throws IndexOutOfBoundsException.
     */
    override fun invoke(idx: Int): Any? = key(items[idx])
}
