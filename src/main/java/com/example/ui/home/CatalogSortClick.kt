/*
 * Click handler passing its stored sort option to the selection callback.
 */
package com.example.ui.home

internal class CatalogSortClick(
    private val onSortSelected: (CatalogSortOption) -> Unit,
    private val option: CatalogSortOption
) : Function0<Unit> {
    override fun invoke() {
        onSortSelected(option)
    }
}
