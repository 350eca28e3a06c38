package com.example.ui.home

/**
 * Default content type for items: yields null for every item.
 */
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores the item entirely; every call returns null, whatever is passed in.
     */
    override fun invoke(item: Any?): Nothing? = null
}
