/*
 * Turns a list index into the content type computed from that option string.
 */
package com.example.ui.filter

class SelectOptionContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
