package com.example.ui.home

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Maps a list position to the content type of the item there; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
