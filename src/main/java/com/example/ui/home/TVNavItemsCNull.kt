package com.example.ui.home

// Default content type: no item has one.
object TVNavItemsCNull : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, and this single shared instance serves every item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
