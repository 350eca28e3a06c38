/*
 * A function that ignores its argument and always returns null for any item.
 */
package com.example.ui.components

internal object RankingChipNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
