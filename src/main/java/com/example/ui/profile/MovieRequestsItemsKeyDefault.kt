/*
 * Fallback key function that returns null for whatever item it gets.
 */
package com.example.ui.profile

object MovieRequestsItemsKeyDefault : ((Any?) -> Any?) {
    override operator fun invoke(p1: Any?): Any? = null
}
