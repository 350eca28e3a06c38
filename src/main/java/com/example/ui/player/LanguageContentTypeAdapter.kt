/*
 * Resolves the content type for the item at a list index.
 */
package com.example.ui.player

private class LanguageContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
