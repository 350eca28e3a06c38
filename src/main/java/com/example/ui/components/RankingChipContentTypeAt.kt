/*
 * Adapts an item-based content-type function into an index-based lookup over a fixed item list.
 */
package com.example.ui.components

internal class RankingChipContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
