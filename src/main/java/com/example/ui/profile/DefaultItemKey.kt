/*
 * Key lambda that ignores its argument and returns null for any item.
 */
package com.example.ui.profile

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
