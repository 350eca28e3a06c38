/*
 * A function that ignores its argument and returns null for every input.
 */
package com.example.ui.detail

internal object DetailCastRowNullLambda : Function1<Any?, Nothing?> {
        override fun invoke(item: Any?): Nothing? = null
    }
