/*
 * Turns an item-to-key function into an index-to-key function over the given items.
 */
package com.example.ui.components

internal class RankingChipKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
