/*
 * Key function that gives every item a null key.
 */
package com.example.ui.home

internal object NestedDefaultItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
