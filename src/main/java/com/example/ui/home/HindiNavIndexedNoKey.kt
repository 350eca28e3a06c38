/*
 * Returns null for every index, after reading the item so bad indexes throw.
 */
package com.example.ui.home

internal class HindiNavIndexedNoKey(
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
