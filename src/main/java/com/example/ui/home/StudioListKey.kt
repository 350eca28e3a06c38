/*
 * Returns the key that key gives for the item at the index.
 */
package com.example.ui.home

internal class StudioListKey(
    private val key: (StudioItem) -> Any,
    private val items: List<StudioItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
