package com.example.ui.home

/**
 * Key function that maps every item, including null, to null.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
