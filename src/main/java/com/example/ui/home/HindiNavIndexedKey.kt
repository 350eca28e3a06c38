/*
 * Turns a list index into a key computed from that index and its item.
 */
package com.example.ui.home

internal class HindiNavIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
