/*
 * Looks up the promotion string at an index and returns its content type.
 */
package com.example.ui.fight

class PromotionContentTypeAtIndex(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
