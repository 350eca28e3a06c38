package com.example.ui.home

/**
 * Helper class to provide a default content type for items in an indexed list.
 */
class IndexedItemsContentTypeDefaultA(
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The read throws for an out-of-range index; otherwise the result is always null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
