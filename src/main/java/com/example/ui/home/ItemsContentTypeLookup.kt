package com.example.ui.home

/**
 * Helper class to look up the content type of an item in a list.
 */
class ItemsContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Index outside items throws IndexOutOfBoundsException; contentType may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
