/*
 * Stateless function object whose result is null whatever argument it gets.
 */
package com.example.ui.home

object MovieCardItemsKeyNullD : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
