/*
 * Maps an index to contentType(items[index]); out-of-range indices throw.
 */
package com.example.ui.profile

private class ItemContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
