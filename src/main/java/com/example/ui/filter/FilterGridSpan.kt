/*
 * Turns an item-based span function into the index-based form a lazy grid calls during layout, and
 * passes the grid's span scope through unchanged.
 */
package com.example.ui.filter

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal fun rememberFilterGridSpan(
    span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    items: List<Any?>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan {
    return FilterGridSpan(span, items)
}

private class FilterGridSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
