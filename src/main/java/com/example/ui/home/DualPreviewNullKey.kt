/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.ui.home

object DualPreviewNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
