/*
 * Returns the key for the promotion string at a given index.
 */
package com.example.ui.fight

class PromotionKeyAtIndex(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
