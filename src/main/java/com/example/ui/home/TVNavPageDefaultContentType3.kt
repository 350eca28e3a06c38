package com.example.ui.home

// Default content type for every item: none.
object TVNavPageDefaultContentType3 : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
