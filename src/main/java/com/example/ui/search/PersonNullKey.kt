/*
 * Returns null for any argument, whatever value is passed in.
 */
package com.example.ui.search

private object PersonNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
