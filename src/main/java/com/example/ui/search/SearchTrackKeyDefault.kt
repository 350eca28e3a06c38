/*
 * Ignores its argument, whatever its type, and always returns null.
 */
package com.example.ui.search

private object SearchTrackKeyDefault : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
