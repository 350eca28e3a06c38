package com.example.ui.fight

// Lazy list key/contentType helpers (small, named slots).
class KeyAtIndex(
    private val key: (FightMatch) -> Any,
    private val items: List<FightMatch>
) : (Int) -> Any {
    /**
     * Looks up the item's key by list index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
