package com.example.ui.player

/** Resolves the key for the item at the given index. */
private class LanguageKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
