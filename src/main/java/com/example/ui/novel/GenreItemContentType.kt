package com.example.ui.novel

class GenreItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Turns an index into its item's content type, which may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
