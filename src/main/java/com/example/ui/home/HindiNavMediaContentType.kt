/*
 * Maps a list index to the content type the caller computes for that item.
 */
package com.example.ui.home

internal class HindiNavMediaContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
