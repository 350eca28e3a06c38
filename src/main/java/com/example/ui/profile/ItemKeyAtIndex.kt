/*
 * Maps an index to key(items[index]); the index must be within items.
 */
package com.example.ui.profile

private class ItemKeyAtIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }

}
