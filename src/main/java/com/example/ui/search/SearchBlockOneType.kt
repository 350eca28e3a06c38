/*
 * Gives the content type of the item at an index via contentType.
 */
package com.example.ui.search

internal class SearchBlockOneType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
