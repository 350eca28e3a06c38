/*
 * Turns a per-scene key function into an index-based lookup over items.
 */
package com.example.ui.ai

internal class ItemKeyAt(
    private val key: (SampleScene) -> Any,
    private val items: List<SampleScene>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any =
            key(items.get(i))
}
