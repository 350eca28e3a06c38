package com.example.ui.home

// Default content type: no item has one.
internal object TVNavItemsCNoKey: (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares one null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
