/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.ui.home

internal object SecondFolderItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
