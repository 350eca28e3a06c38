/*
 * Maps a lazy list index to the key of that sort option.
 */
package com.example.ui.home

internal class CatalogSortItemKey(
    private val key: (CatalogSortOption?) -> Any?,
    private val items: List<CatalogSortOption>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
