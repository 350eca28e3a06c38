/*
 * Content-type function that ignores its input and always returns null.
 */
package com.example.ui.search

internal object SearchBlockTwoNullType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
