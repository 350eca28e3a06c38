/*
 * A function object that ignores its argument and always returns null.
 */
package com.example.ui.home

object TVChannelNavPageDefaultKey : (Any?) -> Nothing? {
    override fun invoke(any: Any?) = null
}
