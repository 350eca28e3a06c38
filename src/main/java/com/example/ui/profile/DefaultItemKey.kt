package com.example.ui.profile

/**
 * Gives every item a null key, so lazy lists fall back to position as the key.
 */
private class DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
