/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.ui.home

class NullContentType()
    : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
