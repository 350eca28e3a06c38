/*
 * Works the same way for keys, except that the key function must return a non-null value.
 */
package com.example.ui.player

private class SubtitleItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(p1: Int): Any = this.key(items[p1])
}
