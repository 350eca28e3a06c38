/*
 * Maps an index to the content type contentType assigns to that item.
 */
package com.example.ui.home

internal class StudioListContentType(
    private val contentType: (StudioItem) -> Any?,
    private val items: List<StudioItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
