/*
 * A key function that returns null for every item it is given.
 */
package com.example.ui.player

internal object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
