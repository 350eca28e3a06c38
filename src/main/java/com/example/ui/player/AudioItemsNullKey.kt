/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.example.ui.player

private object AudioItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
