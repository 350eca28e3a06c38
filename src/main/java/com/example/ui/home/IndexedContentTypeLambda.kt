/*
 * Maps any index to a null content type, after reading that element.
 */
package com.example.ui.home

private class IndexedContentTypeLambda(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
