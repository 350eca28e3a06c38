package com.example.ui.novel

// Default content type for book items: none.
object BookDefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and yields null for every item.
     */
    override fun invoke(index: Any?): Nothing? = null
}
