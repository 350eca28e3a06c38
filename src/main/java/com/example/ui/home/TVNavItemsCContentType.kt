/*
 * Gives lazy lists the content type of the StudioItem at each index.
 */
package com.example.ui.home

class TVNavItemsCContentType(
    private val contentType: (StudioItem) -> Any?,
    private val items: List<StudioItem>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
