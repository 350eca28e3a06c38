/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.example.ui.home

import kotlin.jvm.internal.Lambda

class MovieItemsDefaultKey261 : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?): Nothing? {
        return null
    }

    companion object {
        /**
         * One shared instance, so callers need not allocate a new object.
         */
        @JvmField
        val INSTANCE = MovieItemsDefaultKey261()
    }
}
