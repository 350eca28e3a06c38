/*
 * Function object that ignores its argument and always returns null.
 */
package com.example.ui.player

internal object DefaultItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
