/*
 * Gives the content type of the studio at an index via the per-item function.
 */
package com.example.ui.home

class StudioPillItemsContentTypeC(
    private val contentType: (StudioItem) -> Any?,
    private val items: List<StudioItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
