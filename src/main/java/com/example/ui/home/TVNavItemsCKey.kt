/*
 * Gives lazy lists the key of the StudioItem at index; out-of-range indexes throw.
 */
package com.example.ui.home

class TVNavItemsCKey(
    private val key: (StudioItem) -> Any,
    private val items: List<StudioItem>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
