/*
 * Maps a lazy list index to that chip string's content type.
 */
package com.example.ui.home

internal class FilterChipItemContentType(
    private val contentType: (String?) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
