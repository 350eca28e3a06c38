package com.example.ui.home

private class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Maps a list position to the key of the item there; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
