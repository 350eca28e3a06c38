/*
 * Maps a lazy list index to the content type of that sort option.
 */
package com.example.ui.home

internal class CatalogSortItemContentType(
    private val contentType: (CatalogSortOption?) -> Any?,
    private val items: List<CatalogSortOption>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
