/*
 * Adapts a per-studio key function to take a position in items.
 */
package com.example.ui.home

class StudioPillItemsKeyC(
    private val key: (StudioItem) -> Any,
    private val items: List<StudioItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
