/*
 * Wraps a per-item content-type function so it can be looked up by list index.
 */
package com.example.ui.home

class DualPreviewContentType(
    private val contentType: Function1<MovieDualPreviewItem, Any?>,
    private val items: List<MovieDualPreviewItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
