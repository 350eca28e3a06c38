package com.example.ui.home

/** Default content type for list items: every item has the same (null) type. */
object AnimeNavPageNullContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so any element, including null, maps to null.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?) = null
}
