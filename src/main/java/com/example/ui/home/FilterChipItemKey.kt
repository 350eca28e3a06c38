/*
 * Maps a lazy list index to that chip string's key.
 */
package com.example.ui.home

internal class FilterChipItemKey(
    private val key: (String?) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
