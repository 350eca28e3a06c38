package com.example.ui.novel

// Default content type for genre items: none.
object GenreDefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and yields null for every item.
     */
    override fun invoke(index: Any?): Nothing? = null
}
