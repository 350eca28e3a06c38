package com.example.ui.home

/**
 * Index i must lie within items; keys must be unique per list.
 */
internal class TVNavItemsBKey<T>(private val key: (T) -> Any, private val items: List<T>): (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
