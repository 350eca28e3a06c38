/*
 * Maps a list index to a key by applying the key function to the element at that index.
 */
package com.example.ui.home

private class ItemKeyLambda2(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
