package com.example.ui.home

/**
 * Helper class to look up the key of an item in a list.
 */
class ItemsKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index outside items throws IndexOutOfBoundsException; key must return a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
