/*
 * Function that ignores its argument and always returns null.
 */
package com.example.ui.profile

object WatchHistoryNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
