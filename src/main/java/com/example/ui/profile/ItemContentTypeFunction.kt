/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.example.ui.profile

class ItemContentTypeFunction(
    private val itemContentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        return itemContentType(item)
    }
}
