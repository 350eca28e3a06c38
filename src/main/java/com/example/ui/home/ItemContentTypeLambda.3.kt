package com.example.ui.home

private class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * index must be within items; the content type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
