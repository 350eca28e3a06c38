/*
 * Item-key function that ignores its argument and always returns null.
 */
package com.example.ui.profile

object NullItemKeyFunction : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
