package com.example.ui.home

/** Maps a list index to the key of the universe at that index. */
class UniverseKeyFunction(val key: Function1<UniverseItem, Any>, val items: List<UniverseItem>) :
    Function1<Int, Any> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
