/*
 * Turns a list index into a content type by passing items[index] to contentType.
 */
package com.example.ui.search

private class RankContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
