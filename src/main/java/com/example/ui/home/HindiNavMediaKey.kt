/*
 * Maps a list index to the key the caller computes from its item.
 */
package com.example.ui.home

internal class HindiNavMediaKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
