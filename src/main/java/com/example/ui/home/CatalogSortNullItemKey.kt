/*
 * Key function returning null for any sort option, null included.
 */
package com.example.ui.home

internal object CatalogSortNullItemKey : Function1<CatalogSortOption?, Nothing?> {
    override fun invoke(item: CatalogSortOption?) = null
}
