package com.example.ui.home

/**
 * Helper class to look up the key of an item in an indexed list.
 */
class IndexedItemsKeyA(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Key receives both position and item; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
