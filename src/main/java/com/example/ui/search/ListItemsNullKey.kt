package com.example.ui.search

// Default content type: none for every item
private object ListItemsNullKey : Function1<Any, Nothing?> {
    /**
     * Ignores its argument, so every item shares one null content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
