package com.example.ui.home

// Default content type for the row items: every item gets null.
internal object TvNavItemNull : (Any?) -> Nothing? {
    /**
     * Returns null for any item, including null; the argument is never read.
     */
    override fun invoke(item: Any?): Nothing? = null
}
