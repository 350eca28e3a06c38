package com.example.ui.home

/**
 * Always returns null, so Compose keys each item by its position.
 */
internal object DefaultItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
